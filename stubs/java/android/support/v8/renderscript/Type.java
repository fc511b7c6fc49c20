// Stand-in for the support library's RenderScript (android.support.v8.renderscript): hands on to the
// framework's android.renderscript.Type.
package android.support.v8.renderscript;

public class Type {
    final android.renderscript.Type type;

    Type(android.renderscript.Type type) {
        this.type = type;
    }
}
