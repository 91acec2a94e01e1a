package com.belribex.lolicam;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.graphics.PathParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a template's SVG shape into an android.graphics.Path sized for a destination rect. The SVG
 * may be bare path data ("M0,0 L10,0 ...") or a document whose path elements carry it in their d
 * attributes.
 */
public final class SvgParser {

    private static final Pattern PATH_DATA = Pattern.compile("\\sd\\s*=\\s*[\"']([^\"']*)[\"']");

    /**
     * The path commands of every shape in the SVG, in document order. Data the support library's
     * PathParser rejects gives an empty list.
     */
    public static List<PathParser.PathDataNode[]> parse(String svg) {
        List<PathParser.PathDataNode[]> shapes = new ArrayList<>();
        if (svg == null) {
            return shapes;
        }
        List<String> pathData = new ArrayList<>();
        if (svg.contains("<")) {
            Matcher matcher = PATH_DATA.matcher(svg);
            while (matcher.find()) {
                pathData.add(matcher.group(1));
            }
        } else {
            pathData.add(svg);
        }
        for (String data : pathData) {
            try {
                PathParser.PathDataNode[] nodes = PathParser.createNodesFromPathData(data.trim());
                if (nodes != null) {
                    shapes.add(nodes);
                }
            } catch (RuntimeException e) {
                // malformed path data: the shape is left out
            }
        }
        return shapes;
    }

    /**
     * Builds the shapes in a width x height area at the origin. The SVG's own canvas is
     * viewPortWidth x viewPortHeight; with stretch each axis is scaled on its own so that canvas
     * fills the area, otherwise both axes take the smaller factor and the shape is centred, keeping
     * its proportions. A viewport side of 0 takes the shapes' own bounds.
     */
    public static Path buildPath(List<PathParser.PathDataNode[]> shapes, float viewPortWidth, float viewPortHeight,
                                 int width, int height, boolean stretch) {
        Path path = new Path();
        for (PathParser.PathDataNode[] nodes : shapes) {
            Path shape = new Path();
            PathParser.PathDataNode.nodesToPath(nodes, shape);
            path.addPath(shape);
        }
        if (viewPortWidth <= 0 || viewPortHeight <= 0) {
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            viewPortWidth = bounds.right;
            viewPortHeight = bounds.bottom;
        }
        if (viewPortWidth <= 0 || viewPortHeight <= 0) {
            return path;
        }
        float scaleX = width / viewPortWidth;
        float scaleY = height / viewPortHeight;
        Matrix matrix = new Matrix();
        if (stretch) {
            matrix.setScale(scaleX, scaleY);
        } else {
            float scale = Math.min(scaleX, scaleY);
            matrix.setScale(scale, scale);
            matrix.postTranslate((width - viewPortWidth * scale) / 2, (height - viewPortHeight * scale) / 2);
        }
        path.transform(matrix);
        return path;
    }
}
