/*
 * Draws a small vector icon, read from an SVG asset, inside a React Native view. The "name" prop
 * reaches setAssetName, which checks the file name, then loads and parses the asset once and
 * caches the result in a static map shared by every view. onDraw scales that Drawing to fit the
 * view and centers it, and Drawing.render paints each Stroke in document order. Svg parses with
 * regular expressions only: the viewBox, document-wide default stroke, fill and width, then every
 * self-closing rect, circle or path element.
 */
package com.albevex.app.file;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Android-native renderer for the subset of SVG features used by the attachment icons.
 */
public class AttachmentIconViewManager extends SimpleViewManager<View> {
    /**
     * Must match the component name the JavaScript side requests.
     */
    public static final String REACT_CLASS = "AttachmentIconView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        return new IconView(reactContext);
    }

    /**
     * Each new "name" value replaces the current drawing; null or an unaccepted name leaves the
     * view blank.
     */
    @ReactProp(name = "name")
    public void setName(View view, String name) {
        ((IconView) view).setAssetName(name);
    }

    /**
     * Holds at most one parsed Drawing; a null drawing means nothing is painted.
     */
    private static class IconView extends View {
        /**
         * Shared by every IconView, keyed by asset name, and only touched while holding its own
         * lock, so views on different threads see one map.
         */
        private static final HashMap<String, Drawing> CACHE = new HashMap<>();
        private Drawing drawing;

        IconView(Context context) {
            super(context);
        }

        void setAssetName(String assetName) {
            drawing = null;
            // The pattern allows letters, digits, underscore, dot and hyphen ending in ".svg", so
            // the name holds no path separator and the open stays inside icons/.
            if (assetName != null && assetName.matches("^[A-Za-z0-9_.-]+\\.svg$")) {
                synchronized (CACHE) {
                    drawing = CACHE.get(assetName);
                    if (drawing == null) {
                        drawing = load(getContext(), assetName);
                        CACHE.put(assetName, drawing);
                    }
                }
            }
            // Redraws even when the drawing was cleared, so a rejected name removes the old icon.
            invalidate();
        }

        private static Drawing load(Context context, String assetName) {
            try (InputStream stream = context.getAssets().open("icons/" + assetName)) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // Copies the whole asset into memory in 4096-byte chunks before decoding, because
                // the parser works on one string.
                byte[] buffer = new byte[4096]; int count;
                while ((count = stream.read(buffer)) > 0) output.write(buffer, 0, count);
                return Svg.parse(new String(output.toByteArray(), "UTF-8"));
            } catch (Exception error) {
                // A missing asset, a read error or any parser exception yields null, which onDraw
                // treats as nothing to draw.
                return null;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (drawing == null || getWidth() == 0 || getHeight() == 0) return;
            // Uniform scale keeps the aspect ratio: a 48x36 view with a 24x24 viewBox gets min(2,
            // 1.5) = 1.5, so the icon is 36x36 and the translate below shifts it by (6, 0).
            float scale = Math.min(getWidth() / drawing.width, getHeight() / drawing.height);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - drawing.width * scale) / 2f, (getHeight() - drawing.height * scale) / 2f);
            // save and restore keep the icon transform from leaking into whatever draws on the
            // canvas afterwards.
            canvas.save();
            canvas.concat(matrix);
            drawing.render(canvas);
            canvas.restore();
        }
    }

    private static class Drawing {
        /**
         * Used when the source has no viewBox with four numbers; only the viewBox width and height
         * are kept, never its origin.
         */
        float width = 24, height = 24;
        final List<Stroke> strokes = new ArrayList<>();

        void render(Canvas canvas) {
            for (Stroke stroke : strokes) {
                // A fresh Paint per shape means no setting carries from one shape to the next.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(stroke.fill ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setColor(stroke.color);
                if (!stroke.fill) {
                    paint.setStrokeWidth(stroke.width);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                }
                canvas.drawPath(stroke.path, paint);
            }
        }
    }

    /**
     * One shape with its own paint: fill true paints the area in color, otherwise the outline is
     * drawn with width.
     */
    private static class Stroke {
        Path path;
        int color;
        float width = 1f;
        boolean fill;
    }

    private static class Svg {
        /**
         * Only self-closing tags match, so an element written with a separate closing tag is
         * skipped; attributes must use double quotes.
         */
        private static final Pattern ELEMENT = Pattern.compile("<(rect|circle|path)([^>]*?)/>");
        private static final Pattern ATTR = Pattern.compile("([A-Za-z-]+)=\"([^\"]*)\"");
        /**
         * Accepts forms like "-.5" and "1e-3" and splits packed SVG numbers, so "10-5" gives 10
         * and -5 and "1.5.5" gives 1.5 and .5.
         */
        private static final Pattern NUMBER = Pattern.compile("-?\\d*\\.?\\d+(?:[eE][-+]?\\d+)?");

        static Drawing parse(String source) {
            Drawing drawing = new Drawing();
            Matcher viewBox = Pattern.compile("viewBox=\"([^\"]+)\"").matcher(source);
            if (viewBox.find()) {
                float[] values = numbers(viewBox.group(1)); if (values.length >= 4) { drawing.width = values[2]; drawing.height = values[3]; }
            }
            // Each default is the first such attribute anywhere in the source, usually on the root
            // tag but possibly on an element if the root lacks it.
            String defaultStroke = match(source, "stroke=\"([^\"]+)\"");
            String defaultFill = match(source, "fill=\"([^\"]+)\"");
            float defaultWidth = floatOf(match(source, "stroke-width=\"([^\"]+)\""), 1.8f);
            Matcher matcher = ELEMENT.matcher(source);
            while (matcher.find()) {
                HashMap<String, String> attrs = new HashMap<>();
                Matcher attrMatcher = ATTR.matcher(matcher.group(2));
                while (attrMatcher.find()) attrs.put(attrMatcher.group(1), attrMatcher.group(2));
                Path path = shapeOf(matcher.group(1), attrs);
                if (path == null) continue;
                // A shape is filled only when its own fill, or else the default, exists and is not
                // "none"; with no fill anywhere it is stroked.
                boolean fill = orDefault(attrs.get("fill"), defaultFill) != null && !"none".equalsIgnoreCase(orDefault(attrs.get("fill"), defaultFill));
                String colorText = fill ? orDefault(attrs.get("fill"), defaultFill) : orDefault(attrs.get("stroke"), defaultStroke);
                Stroke stroke = new Stroke();
                stroke.path = path;
                stroke.fill = fill;
                // Named colors, short hex and anything but #RRGGBB fall back to the fixed
                // constant.
                stroke.color = colorOf(colorText, 0xFF785723);
                // An element's stroke-width wins; a missing or unparseable one uses the default,
                // which is 1.8 when the source sets none.
                stroke.width = floatOf(orDefault(attrs.get("stroke-width"), String.valueOf(defaultWidth)), defaultWidth);
                drawing.strokes.add(stroke);
            }
            // Returning null when no shape parsed lets the view draw nothing rather than an empty
            // frame.
            return drawing.strokes.isEmpty() ? null : drawing;
        }

        private static Path shapeOf(String tag, HashMap<String, String> a) {
            if ("path".equals(tag)) return pathData(a.get("d"));
            Path path = new Path();
            if ("rect".equals(tag)) {
                // rx serves as both corner radii; ry is not read.
                float x = floatOf(a.get("x"), 0), y = floatOf(a.get("y"), 0), w = floatOf(a.get("width"), 0), h = floatOf(a.get("height"), 0), r = floatOf(a.get("rx"), 0);
                // A rect with zero or negative width or height yields no shape.
                if (w <= 0 || h <= 0) return null; path.addRoundRect(new RectF(x, y, x + w, y + h), r, r, Path.Direction.CW); return path;
            }
            if ("circle".equals(tag)) {
                float x = floatOf(a.get("cx"), 0), y = floatOf(a.get("cy"), 0), r = floatOf(a.get("r"), 0); if (r <= 0) return null; path.addCircle(x, y, r, Path.Direction.CW); return path;
            }
            return null;
        }

        private static Path pathData(String data) {
            if (data == null) return null;
            Path path = new Path();
            // Splits the data into a command letter and the argument text up to the next letter.
            Matcher m = Pattern.compile("([MLHVCSQTAZmlhvcsqtaz])([^MLHVCSQTAZmlhvcsqtaz]*)").matcher(data);
            // cx,cy is the current point, sx,sy the start of the subpath for Z, and lx,ly the last
            // control point that S and T reflect.
            float cx = 0, cy = 0, sx = 0, sy = 0, lx = 0, ly = 0; char previous = 0; boolean any = false;
            while (m.find()) {
                // A lowercase command adds the current point to its coordinates.
                char command = m.group(1).charAt(0); float[] v = numbers(m.group(2)); boolean relative = Character.isLowerCase(command); command = Character.toUpperCase(command); int i = 0;
                while (true) {
                    // Too few numbers for a command invalidates the whole path; H and V just stop.
                    if (command != 'H' && command != 'V' && v.length - i < required(command)) return null;
                    if ((command == 'H' || command == 'V') && v.length - i < 1) break;
                    // Each pass takes exactly required(command) numbers, so extra arguments repeat
                    // the same command; after an M they are line-tos, as SVG reads them.
                    float[] a = new float[required(command)]; System.arraycopy(v, i, a, 0, a.length); i += required(command); any = true;
                    switch (command) {
                        // Switching to L makes "M1 2 3 4" a moveTo(1,2) followed by lineTo(3,4).
                        case 'M': lx = a[0] + (relative ? cx : 0); ly = a[1] + (relative ? cy : 0); path.moveTo(lx, ly); cx = sx = lx; cy = sy = ly; command = 'L'; break;
                        case 'L': lx = a[0] + (relative ? cx : 0); ly = a[1] + (relative ? cy : 0); path.lineTo(lx, ly); cx = lx; cy = ly; break;
                        case 'H': lx = a[0] + (relative ? cx : 0); path.lineTo(lx, cy); cx = lx; break;
                        case 'V': ly = a[0] + (relative ? cy : 0); path.lineTo(cx, ly); cy = ly; break;
                        case 'C': { float x1=a[0],y1=a[1],x2=a[2],y2=a[3],x=a[4],y=a[5]; if(relative){x1+=cx;y1+=cy;x2+=cx;y2+=cy;x+=cx;y+=cy;} path.cubicTo(x1,y1,x2,y2,x,y); lx=x2; ly=y2; cx=x; cy=y; break; }
                        // Only after C or S is the old control point reflected: ending at (10,10)
                        // with control (8,6) gives a first control of (12,14); otherwise the
                        // current point is used.
                        case 'S': { float x1=(previous=='C'||previous=='S')?(2*cx-lx):cx, y1=(previous=='C'||previous=='S')?(2*cy-ly):cy, x2=a[0],y2=a[1],x=a[2],y=a[3]; if(relative){x2+=cx;y2+=cy;x+=cx;y+=cy;} path.cubicTo(x1,y1,x2,y2,x,y); lx=x2; ly=y2; cx=x; cy=y; break; }
                        case 'Q': { float x1=a[0],y1=a[1],x=a[2],y=a[3]; if(relative){x1+=cx;y1+=cy;x+=cx;y+=cy;} path.quadTo(x1,y1,x,y); lx=x1; ly=y1; cx=x; cy=y; break; }
                        case 'T': { float x1=(previous=='Q'||previous=='T')?(2*cx-lx):cx, y1=(previous=='Q'||previous=='T')?(2*cy-ly):cy, x=a[0],y=a[1]; if(relative){x+=cx;y+=cy;} path.quadTo(x1,y1,x,y); lx=x1; ly=y1; cx=x; cy=y; break; }
                        // Arguments are rx, ry, rotation, large-arc flag, sweep flag, x, y;
                        // negative radii are made positive.
                        case 'A': arcTo(path, cx, cy, a[5] + (relative ? cx : 0), a[6] + (relative ? cy : 0), Math.abs(a[0]), Math.abs(a[1]), a[2], a[3] != 0, a[4] != 0); cx=a[5] + (relative ? cx : 0); cy=a[6] + (relative ? cy : 0); break;
                        // Closing moves the current point back to where the subpath began, so
                        // following relative commands start there.
                        case 'Z': path.close(); cx=sx; cy=sy; break;
                        default: return null;
                    }
                    // A repeated S or T mirrors the control point of the pass before it.
                    previous = command;
                    // Z consumes no numbers, so it must not repeat.
                    if (i >= v.length || required(command) == 0) break;
                }
                previous = command;
            }
            // A data string with no usable command produces no shape at all.
            return any ? path : null;
        }

        /**
         * Numbers each command consumes per pass; H, V and any unlisted letter take one.
         */
        private static int required(char command) { if (command == 'A') return 7; if (command == 'C') return 6; if (command == 'S' || command == 'Q') return 4; if (command == 'T' || command == 'L' || command == 'M') return 2; if (command == 'Z') return 0; return 1; }
        /**
         * Converts an SVG endpoint arc to its center form, then approximates it with cubic Bezier
         * segments.
         */
        private static void arcTo(Path p, float x0, float y0, float x1, float y1, float rx, float ry, float degrees, boolean large, boolean sweep) {
            // A zero radius turns the arc into a straight line to the endpoint; equal endpoints
            // draw nothing.
            if (rx == 0 || ry == 0) { p.lineTo(x1, y1); return; }
            if (x0 == x1 && y0 == y1) return;
            double phi = Math.toRadians(degrees), cp = Math.cos(phi), sp = Math.sin(phi), x = (x0 - x1) / 2, y = (y0 - y1) / 2;
            double x1p = cp * x + sp * y, y1p = -sp * x + cp * y; double lambda = x1p * x1p / (rx * rx) + y1p * y1p / (ry * ry);
            // lambda above 1 means the radii cannot reach both endpoints, so both are scaled up by
            // its square root until they just do.
            if (lambda > 1) { double root = Math.sqrt(lambda); rx *= root; ry *= root; }
            // The sign picks which of the two possible centers matches the large-arc and sweep
            // flags; max(0, ...) keeps rounding from taking a root of a negative.
            double f = (large == sweep ? -1 : 1) * Math.sqrt(Math.max(0, (rx * rx * ry * ry - rx * rx * y1p * y1p - ry * ry * x1p * x1p) / (rx * rx * y1p * y1p + ry * ry * x1p * x1p)));
            double cxp = f * rx * y1p / ry, cyp = f * -ry * x1p / rx; double cx = cp * cxp - sp * cyp + (x0 + x1) / 2, cy = sp * cxp + cp * cyp + (y0 + y1) / 2;
            double theta = angle(1, 0, (x1p - cxp) / rx, (y1p - cyp) / ry), delta = angle((x1p - cxp) / rx, (y1p - cyp) / ry, (-x1p - cxp) / rx, (-y1p - cyp) / ry);
            // Sweep direction fixes the sign of delta, and each segment spans at most 90 degrees:
            // delta of 0.75 pi gives ceil(1.5) = 2 segments.
            if (!sweep && delta > 0) delta -= 2 * Math.PI; if (sweep && delta < 0) delta += 2 * Math.PI; int segments = (int) Math.ceil(Math.abs(delta) / (Math.PI / 2));
            // t = 4/3 tan(step/4) is the handle length that makes a cubic follow a circular arc of
            // that step.
            double step = delta / segments, t = Math.tan(step / 4) * 4 / 3;
            for (int i = 0; i < segments; i++) {
                double c1 = Math.cos(theta), s1 = Math.sin(theta); theta += step; double c2 = Math.cos(theta), s2 = Math.sin(theta);
                // Control points and endpoint lie on the unit circle, stretched by rx and ry,
                // rotated by phi and moved to the center.
                p.cubicTo((float)(cp*rx*(c1 - t*s1) - sp*ry*(s1 + t*c1) + cx), (float)(sp*rx*(c1 - t*s1) + cp*ry*(s1 + t*c1) + cy),
                        (float)(cp*rx*(c2 + t*s2) - sp*ry*(s2 - t*c2) + cx), (float)(sp*rx*(c2 + t*s2) + cp*ry*(s2 - t*c2) + cy),
                        (float)(cp*rx*c2 - sp*ry*s2 + cx), (float)(sp*rx*c2 + cp*ry*s2 + cy));
            }
        }
        /**
         * Signed angle from u to v; the cosine is clamped to [-1, 1] so rounding cannot make acos
         * return NaN.
         */
        private static double angle(double ux, double uy, double vx, double vy) { double n = Math.acos(Math.max(-1, Math.min(1, (ux*vx + uy*vy) / Math.sqrt((ux*ux+uy*uy)*(vx*vx+vy*vy))))); return (ux*vy - uy*vx < 0) ? -n : n; }
        /**
         * Returns the first capture group of the first match in the string, or null when nothing
         * matches.
         */
        private static String match(String s, String p) { Matcher matcher = Pattern.compile(p).matcher(s); return matcher.find() ? matcher.group(1) : null; }
        private static int colorOf(String value, int fallback) {
            // Only #RRGGBB is accepted; full alpha is added, so "#FF0000" becomes 0xFFFF0000.
            if (value == null || !value.matches("^#[0-9A-Fa-f]{6}$")) return fallback;
            try {
                return (int) (0xFF000000 | Long.parseLong(value.substring(1), 16));
            } catch (NumberFormatException error) {
                return fallback;
            }
        }
        /**
         * A null or malformed value throws inside parseFloat and returns the fallback.
         */
        private static float floatOf(String value, float fallback) { try { return Float.parseFloat(value); } catch (Exception ignored) { return fallback; } }
        /**
         * Null gives an empty array, which the callers treat as too few numbers.
         */
        private static float[] numbers(String value) { if (value == null) return new float[0]; Matcher m = NUMBER.matcher(value); List<Float> values = new ArrayList<>(); while (m.find()) values.add(Float.parseFloat(m.group())); float[] result = new float[values.size()]; for (int i = 0; i < result.length; i++) result[i] = values.get(i); return result; }
        private static String orDefault(String value, String fallback) { return value == null ? fallback : value; }
    }
}
