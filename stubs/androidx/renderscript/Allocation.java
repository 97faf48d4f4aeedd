// Stand-in for androidx.renderscript (RenderScript support library), which is not served. Only what
// app/text/AppHelpers.kt touches: the type of an allocation.
package androidx.renderscript;

public class Allocation {

    private final Type type;

    Allocation(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
