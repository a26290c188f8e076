/*
 * setFitSize stores a bounding box, and setImage stores the image's own size and starts a Fresco
 * load; both request a new layout. onMeasure then scales the image size uniformly so that it fits
 * the box. Until all four sizes are positive, the view measures like a plain PhotoDraweeView.
 */
package com.renrario.watching.view.photo;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.renrario.watching.model.Image;
import com.renrario.watching.utils.ImageUtils;

/**
 * Photo view that, once a fit size is set, takes the image's size scaled to fit inside it.
 */
public class FitSizePhotoDraweeView extends PhotoDraweeView {

    private int fitWidth;
    private int fitHeight;
    private int imageWidth;
    private int imageHeight;

    public FitSizePhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFitSize(int width, int height) {
        fitWidth = width;
        fitHeight = height;
        requestLayout();
    }

    /**
     * Loads the image, sized by its width, and reports the load to the listener.
     */
    public void setImage(Image image, ControllerListener<? super ImageInfo> listener) {
        imageWidth = image.width;
        imageHeight = image.height;
        // setOldController lets Fresco reuse the view's existing controller instead of building an
        // unrelated one.
        setController(Fresco.newDraweeControllerBuilder()
                .setOldController(getController())
                .setUri(ImageUtils.getSizedUrlByWidth(image.url, image.width))
                .setControllerListener(listener)
                .build());
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fitWidth > 0 && fitHeight > 0 && imageWidth > 0 && imageHeight > 0) {
            // Taking the smaller ratio keeps the aspect ratio and the whole image inside the box:
            // a 2000×1000 image in a 1000×1000 box gives min(0.5, 1.0) = 0.5 and measures
            // 1000×500.
            float scale = Math.min((float) fitWidth / imageWidth, (float) fitHeight / imageHeight);
            setMeasuredDimension(Math.round(imageWidth * scale), Math.round(imageHeight * scale));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
