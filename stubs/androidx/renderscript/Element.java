// Stand-in for androidx.renderscript (RenderScript support library), which is not served. Only what
// app/text/AppHelpers.kt touches: the kind of the cells of an allocation.
package androidx.renderscript;

public class Element {

    Element() {
    }

    /**
     * An element is compatible with itself only.
     */
    public boolean isCompatible(Element other) {
        return this == other;
    }
}
