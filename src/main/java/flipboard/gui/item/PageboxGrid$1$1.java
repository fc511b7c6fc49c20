package flipboard.gui.item;

import android.view.View;

import flipboard.gui.FLImageView;
import flipboard.model.RecentImage;

class PageboxGrid$1$1 implements Runnable {
    final PageboxGrid$1 outer;
    final View view;
    final RecentImage image;

    PageboxGrid$1$1(PageboxGrid$1 outer, View view, RecentImage image) {
        this.outer = outer;
        this.view = view;
        this.image = image;
    }

    @Override
    public void run() {
        ((FLImageView)view.findViewById(2131492932)).setImage(image.getBestUrl(view.getMeasuredWidth()));
    }
}
