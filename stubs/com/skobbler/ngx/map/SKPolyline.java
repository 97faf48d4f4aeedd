// Stand-in of the map SDK (com.skobbler.ngx), which is not served: a line overlay through a list of
// nodes, with identifier, RGBA colours (floats 0..1) and sizes. Kept by the map view.
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

import java.util.ArrayList;
import java.util.List;

public class SKPolyline {

    private int identifier;
    private List<SKCoordinate> nodes = new ArrayList<>();
    private float[] color;
    private float[] outlineColor;
    private int lineSize;
    private int outlineSize;

    public SKPolyline() {
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    int getIdentifier() {
        return identifier;
    }

    public void setNodes(List<SKCoordinate> nodes) {
        this.nodes = new ArrayList<>(nodes);
    }

    public void setColor(float[] color) {
        this.color = color;
    }

    public void setOutlineColor(float[] outlineColor) {
        this.outlineColor = outlineColor;
    }

    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
    }

    public void setOutlineSize(int outlineSize) {
        this.outlineSize = outlineSize;
    }
}
