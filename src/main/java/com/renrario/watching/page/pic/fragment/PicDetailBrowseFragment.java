/*
 * Shows one Image in a zoomable photo view and lets a tap either retry a failed load or notify the
 * host activity. The Image travels in the arguments Bundle under image_model, is read back in
 * onCreateView, and onViewCreated starts the first load. A Fresco controller listener, passed in
 * by loadImage, sets imageLoaded and shows the reload text on failure. The tap listener reads that
 * flag to choose between a retry and a call to an OnPicTappedListener host.
 */
package com.renrario.watching.page.pic.fragment;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.renrario.watching.R;
import com.renrario.watching.common.fragment.BaseFragment;
import com.renrario.watching.model.Image;
import com.renrario.watching.utils.ScreenUtils;
import com.renrario.watching.view.photo.FitSizePhotoDraweeView;
import com.renrario.watching.view.photo.PhotoViewTapListener;

/**
 * Title: 一张大图
 */
public final class PicDetailBrowseFragment extends BaseFragment {

    private Image image;
    private ControllerListener imageListener;
    FitSizePhotoDraweeView photoView;
    TextView reloadView;
    /**
     * Starts true, so a tap before any result reaches the host; only onFailure sets it false and
     * only onFinalImageSet sets it back.
     */
    boolean imageLoaded = true;



    /**
     * 创建新对象
     */
    public static PicDetailBrowseFragment newInstance(Image image) {
        PicDetailBrowseFragment fragment = new PicDetailBrowseFragment();
        Bundle args = new Bundle();
        args.putSerializable("image_model", image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Stays null when there are no arguments; loadImage then installs a controller but
            // requests no image.
            image = (Image) args.getSerializable("image_model");
        }

        // Views and listeners are built only when this BaseFragment check returns true; otherwise
        // the existing contentView is returned unchanged.
        if (removeContentView()) {
            contentView = inflater.inflate(R.layout.pic_detail_image_item, container, false);

            photoView = (FitSizePhotoDraweeView) contentView.findViewById(R.id.fspdv_pic_detail_image);
            imageListener = new BaseControllerListener() {

                @Override
                public void onFailure(String id, Throwable throwable) {
                    // reloadView is assigned later in this same block, before onViewCreated starts
                    // any load, so it is already set when this callback runs.
                    reloadView.setVisibility(View.VISIBLE);
                    imageLoaded = false;
                    super.onFailure(id, throwable);
                }

                @Override
                public void onFinalImageSet(String s, Object o, Animatable animatable) {
                    super.onFinalImageSet(s, o, animatable);
                    imageLoaded = true;
                }
            };
            this.photoView.setOnViewTapListener(new PhotoViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // After a failure a tap becomes a retry: the fit size is reset from the screen
                    // size, the image is requested again and the reload text is hidden. The host
                    // is not notified.
                    if (!imageLoaded) {
                        int[] screenSize = ScreenUtils.getScreenSize(getActivity());
                        photoView.setFitSize(screenSize[0], screenSize[1]);
                        loadImage();
                        reloadView.setVisibility(View.GONE);
                        return;
                    }
                    Activity activity = getActivity();
                    // Hosts that do not implement OnPicTappedListener get no callback, so the tap
                    // is silently dropped.
                    if (activity instanceof OnPicTappedListener) {
                        ((OnPicTappedListener) activity).onPicTapped(view, x, y);
                    }
                }
            });
            reloadView = (TextView) contentView.findViewById(R.id.tv_pic_detail_reload);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadImage();
    }

    /**
     * 加载图片
     */
    void loadImage() {
        // A new controller is built and installed on every call, including retries from the tap
        // listener, before the image is set.
        PipelineDraweeControllerBuilder draweeControllerBuilder = Fresco.newDraweeControllerBuilder().setOldController(this.photoView.getController());
        PipelineDraweeControllerBuilder builder = draweeControllerBuilder.reset();
        AbstractDraweeController controller = builder.build();
        this.photoView.setController(controller);

        // Without an image only the controller and scale type change, so nothing is requested and
        // imageListener never fires.
        if (image != null) {
            this.photoView.setImage(image, this.imageListener);
        }
        this.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 点击事件回调
     */
    public interface OnPicTappedListener {
        void onPicTapped(View view, float x, float y);
    }



}
