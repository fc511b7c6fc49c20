package flipboard.gui;

import flipboard.model.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of an FLImageViewGroup and where each goes, in fractions of the group's size:
 * the first image large (on top when it is landscape, else on the left), the others beside it.
 */
public class ImageGroup {
    public final List<Image> images = new ArrayList<>();
    public ImageLayout[] layouts;

    public static class ImageLayout {
        public final float left, top, width, height;

        ImageLayout(float left, float top, float width, float height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }
    }

    public static ImageLayout[] createLayouts(int count, boolean firstLandscape) {
        ImageLayout[] layouts = new ImageLayout[count];
        if (count == 1) {
            layouts[0] = new ImageLayout(0, 0, 1, 1);
            return layouts;
        }
        int others = count - 1;
        float main = count == 2 ? 0.5f : count == 3 ? 0.5f : 2f / 3;
        float share = 1f / others;
        for (int i = 0; i < count; i++) {
            if (firstLandscape) {
                layouts[i] = i == 0 ? new ImageLayout(0, 0, 1, main) : new ImageLayout((i - 1) * share, main, share, 1 - main);
            } else {
                layouts[i] = i == 0 ? new ImageLayout(0, 0, main, 1) : new ImageLayout(main, (i - 1) * share, 1 - main, share);
            }
        }
        return layouts;
    }

    public int size() {
        return layouts == null ? 0 : images.size();
    }

    public Image getImage(int i) {
        return images.get(i);
    }

    public ImageLayout getLayout(int i) {
        return layouts[i];
    }
}
