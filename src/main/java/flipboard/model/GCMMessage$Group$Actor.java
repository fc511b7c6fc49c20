/*
 * Plain record of the person behind a notification group: name, numeric uid and image.
 */
package flipboard.model;

public class GCMMessage$Group$Actor {

    public String name;
    public long uid;
    public String image;

}
