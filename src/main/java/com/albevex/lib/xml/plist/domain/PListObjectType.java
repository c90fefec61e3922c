package com.albevex.lib.xml.plist.domain;

/**
 * The kinds of plist values the parser builds.
 */
public enum PListObjectType {
    ARRAY, DICT, STRING, INTEGER
}
