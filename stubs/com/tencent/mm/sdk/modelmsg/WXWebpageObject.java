/*
 * Stand-in for the WeChat SDK's shared web page (see openapi.IWXAPI).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
