// Stand-in for androidx.renderscript (RenderScript support library), which is not served. Only what
// app/text/AppHelpers.kt touches: the element an allocation's type is made of.
package androidx.renderscript;

public class Type {

    private final Element element;

    Type(Element element) {
        this.element = element;
    }

    public Element getElement() {
        return element;
    }
}
