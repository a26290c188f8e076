/*
 * Full-screen popup that lays out share actions in a five-column grid, slides a panel in when
 * shown and slides it out before closing. The constructor keeps only the visible models that have
 * a method, then builds one cell per model and picks each cell's click listener by its share
 * method. The favorite, font, activate, launch and download listeners are still null during
 * construction, so setItemClickListener attaches them to the existing cells afterwards. Closing
 * goes through dismissState: the first dismiss starts the exit animation, and the animation
 * listener calls dismiss again to close the window.
 */
package com.renrario.watching.sharesdk;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridLayout;
import android.widget.GridLayout.LayoutParams;
import android.widget.GridLayout.Spec;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrario.watching.R;
import com.renrario.watching.page.home.fragment.VideoFragment;
import com.renrario.watching.share.ShareMethod;
import com.renrario.watching.share.callback.ShareService;
import com.renrario.watching.share.entity.ShareSelectModel;
import com.renrario.watching.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享弹出框
 */
public final class ShareSelectPopup extends PopupWindow {

	protected ShareService config;

	/**
	 * Holds the views, model and listener of one grid cell, so later calls can change icons,
	 * titles, models and listeners without rebuilding the grid.
	 */
	final class ShareItemHolder {
		RelativeLayout layout;
		ImageView logo;
		TextView title;
		View divider;
		ShareSelectModel model;
		OnClickListener listener;
	}

	Activity activity;
	ShareActionListener shareUrlListener;
	RelativeLayout animationLayout;
	private GridLayout gridLayout;
	private View contentView;
	private LayoutInflater inflater;
	// 控制动画参数
	private Animation inAnimation;
	private Animation outAnimation;
	protected List<ShareSelectModel> shareModels = new ArrayList<ShareSelectModel>();
	protected List<ShareSelectModel> visibleModels = new ArrayList<ShareSelectModel>();
	/**
	 * One holder per built cell, in grid order, so index i here matched index i of visibleModels
	 * when the grid was built.
	 */
	private ArrayList<ShareItemHolder> itemHolders;

	protected boolean collected = false;

	/**
	 * Result callback passed to new share-click listeners; it is null during construction, and
	 * setShareHandler pushes a later value to existing cells.
	 */
	protected ShareResultListener shareHandler;

	/**
	 * These stay null until setItemClickListener sets them, so cells built in the constructor get
	 * no listener for these methods.
	 */
	protected OnClickListener favoriteClickListener;
	protected OnClickListener fontClickListener;
	protected OnClickListener activateClickListener;
	protected OnClickListener launchClickListener;
	protected OnClickListener downloadClickListener;

	private VideoFragment.ShareSchema shareSchema;

	public final VideoFragment.ShareSchema getShareSchema() {
		return shareSchema;
	}

	public final void setShareSchema(VideoFragment.ShareSchema shareSchema) {
		this.shareSchema = shareSchema;
	}

	public ShareSelectPopup(Activity activity, List<ShareSelectModel> shareModels,
							ShareService config, ShareActionListener shareUrlListener) {
		super(activity);
		this.activity = activity;
		inflater = this.activity.getLayoutInflater();
		contentView = inflater.inflate(
				R.layout.onekeyshare_popup_gridlayout, null, false);
		setContentView(contentView);
		this.shareModels = shareModels;
		// Must run before bindViews, because bindViews sizes and fills the grid from
		// visibleModels.
		this.visibleModels = filterVisibleModels(this.shareModels);
		this.itemHolders = new ArrayList<ShareItemHolder>();
		this.config = config;
		// Must be assigned before bindViews, which passes it to each share-click listener it
		// creates.
		this.shareUrlListener = shareUrlListener;

		bindViews(contentView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
		this.setFocusable(true);
	}

	private void bindViews(View contentView) {
		animationLayout = (RelativeLayout) contentView
				.findViewById(R.id.popup_animation_layout);

		// A touch whose y lies above the animated panel's y position counts as a tap outside the
		// panel and starts the animated dismiss; any other touch is not consumed.
		contentView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean consume = false;
				float y = event.getY();
				if (y < animationLayout.getY()) {
					consume = true;
					dismiss();
				}
				return consume;
			}
		});

		gridLayout = (GridLayout) contentView
				.findViewById(R.id.grid_layout_share_items);

		contentView.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						dismiss();
					}
				});

		int count = visibleModels.size();
		int columnCount = 5;
		// With 7 items this gives 7/5+1 = 2 rows; with 10 items it gives 3 rows, and the index
		// check below leaves the third row empty.
		int rowCount = count / columnCount + 1;
		float paddingLeftRight = activity
				.getResources()
				.getDimension(R.dimen.share_grid_padding_left_right);
		int screenWidth = ScreenUtils.getScreenSize(this.activity)[0];
		// Each cell gets an equal share of the screen width minus the side padding: a 1080-pixel
		// screen with 40 pixels of padding gives (1080 - 40) / 5 = 208.
		int gridItemWidth = (int) ((screenWidth - paddingLeftRight) / columnCount);
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < columnCount; j++) {
				int index = i * columnCount + j;
				// Cells fill row by row; once the index passes the last model, break leaves the
				// inner loop, and every later row fails the same check.
				if (index < count) {
					ShareSelectModel model = visibleModels.get(index);
					RelativeLayout layout = (RelativeLayout) inflater.inflate(
							R.layout.one_key_share_item, null, false);
					Spec rowSpec = GridLayout.spec(i);
					Spec columnSpec = GridLayout.spec(j);
					LayoutParams params = new LayoutParams(rowSpec, columnSpec);
					params.width = gridItemWidth;
					params.setGravity(Gravity.CENTER);
					gridLayout.addView(layout, params);
					ShareItemHolder itemHolder = new ShareItemHolder();
					itemHolder.layout = layout;
					itemHolder.model = model;
					itemHolder.logo = (ImageView) layout
							.findViewById(R.id.myshare_select_item_logo);
					itemHolder.logo.setImageResource(model.getIconId());

					OnClickListener listener = null;
					ShareSelectModel itemModel = this.visibleModels.get(index);
					// The five custom methods take whatever listener is set so far, the two link
					// methods get built-in handlers, and any other method gets a share-click
					// listener.
					if (ShareMethod.FAVORITE == itemModel.getMethod()) {
						listener = favoriteClickListener;
					} else if (ShareMethod.FONT == itemModel.getMethod()) {
						listener = fontClickListener;
					} else if (ShareMethod.ACTIVATE == itemModel.getMethod()) {
						listener = activateClickListener;
					} else if (ShareMethod.LAUNCH == itemModel.getMethod()) {
						listener = launchClickListener;
					} else if (ShareMethod.DOWNLOAD == itemModel.getMethod()) {
						listener = downloadClickListener;
					} else if (ShareMethod.COPY_URL == itemModel.getMethod()) {
						listener = new CopyUrlClickListener(this, itemModel);
					} else if (ShareMethod.OPEN_URL == itemModel.getMethod()) {
						listener = new OpenUrlClickListener(this, itemModel);
					} else {
						listener = new ShareClickListener(activity, this, itemModel, shareHandler, shareUrlListener);
					}
					itemHolder.listener = listener;
					itemHolder.logo.setOnClickListener(listener);

					itemHolder.title = (TextView) layout
							.findViewById(R.id.myshare_select_item_title);
					itemHolder.title.setText(model.getIcon_name());

					itemHolder.divider = layout
							.findViewById(R.id.myshare_select_item_divider);
					// Hides the divider in every cell of a row that is not full: with 7 items, row
					// 1 gives (1+1)*5 = 10 > 7, so its two cells hide it; with 10 items, no row
					// does.
					if ((i + 1) * columnCount > count) {
						itemHolder.divider.setVisibility(View.INVISIBLE);
					}
					this.itemHolders.add(itemHolder);
				} else {
					break;
				}
			}
		}
	}

	/**
	 * Calls cloneAttribute with the template on every model, including hidden ones, then rematches
	 * holders and updates share callbacks.
	 */
	public final void updateModelAttributes(
			ShareSelectModel templateModel) {
		for (ShareSelectModel model : shareModels) {
			model.cloneAttribute(templateModel);
		}
		this.refreshItems();
	}

	/**
	 * Drops null models, models with no method and models whose isVisible is false; a null list
	 * gives an empty list.
	 */
	private static List<ShareSelectModel> filterVisibleModels(
			List<ShareSelectModel> models) {
		List<ShareSelectModel> visibleModels = new ArrayList<ShareSelectModel>();
		if (null != models) {
			for (ShareSelectModel model : models) {
				if (null != model && null != model.getMethod()
						&& model.isVisible()) {
					visibleModels.add(model);
				}
			}
		}
		return visibleModels;
	}

	/**
	 * Each holder takes the new model at its position only when the method is the same, so a cell
	 * never switches to a different action; icons, titles and listeners stay as they were built.
	 */
	private void refreshItems() {
		visibleModels = filterVisibleModels(this.shareModels);
		int length = itemHolders.size();
		for (int i = 0; i < length; i++) {
			ShareItemHolder holder = itemHolders.get(i);
			try {
				if (this.visibleModels.size() > i
						&& holder.model.getMethod() == visibleModels.get(i)
						.getMethod()) {
					holder.model = visibleModels.get(i);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// This is how a shareHandler set after construction reaches share-click listeners that
			// already exist.
			if (holder.listener instanceof ShareClickListener) {
				((ShareClickListener) holder.listener)
						.setCallback(shareHandler);
			}
		}
	}

	/**
	 * Updates only the first favorite cell, switching its icon and title between the collected and
	 * not-collected states.
	 */
	public final void setCollected(boolean collected) {
		this.collected = collected;
		for (ShareItemHolder holder : itemHolders) {
			if (holder.model.getMethod() == ShareMethod.FAVORITE) {
				String text = null;
				if (this.collected) {
					holder.logo
							.setImageResource(R.drawable.share_collect_selector);
					text = activity.getResources().getString(
							R.string.news_detail_setting_collect_cancel);
				} else {
					holder.logo
							.setImageResource(R.drawable.share_not_collect_selector);
					text = activity.getResources().getString(
							R.string.news_detail_setting_collect);
				}
				holder.title.setText(text);
				break;
			}
		}
	}

	/**
	 * Stores the listener for one of the five custom methods and also sets it on every existing
	 * cell with that method; for any other method only the second step applies.
	 */
	public final void setItemClickListener(
			ShareMethod shareMethod, OnClickListener listener) {
		if (ShareMethod.FAVORITE == shareMethod) {
			this.favoriteClickListener = listener;
		} else if (ShareMethod.FONT == shareMethod) {
			this.fontClickListener = listener;
		} else if (ShareMethod.ACTIVATE == shareMethod) {
			this.activateClickListener = listener;

		} else if (ShareMethod.LAUNCH == shareMethod) {
			this.launchClickListener = listener;
		} else if (ShareMethod.DOWNLOAD == shareMethod) {
			this.downloadClickListener = listener;
		}
		int length = itemHolders.size();
		for (int i = 0; i < length; i++) {
			ShareItemHolder holder = itemHolders.get(i);
			if (holder.model.getMethod() == shareMethod) {
				holder.logo.setOnClickListener(listener);
			}
		}
	}

	public final void setShareHandler(
			ShareResultListener shareHandler) {
		this.shareHandler = shareHandler;
		this.refreshItems();
	}

	public final boolean isCollected() {
		return collected;
	}

	// 添加自定义动画效果
	int dismissState = 0;

	/**
	 * State 0 means shown, 1 means the exit animation is running and 2 means it has finished;
	 * calls made in state 1 are ignored, so repeated taps start only one animation.
	 */
	@Override
	public final void dismiss() {
		if (dismissState == 1) {
			return;
		}
		if (dismissState == 0) {
			dismissState = 1;
			animationLayout.clearAnimation();
			// Loaded once and reused; its listener posts the call that sets state 2 and comes back
			// into this method.
			if (outAnimation == null) {
				outAnimation = AnimationUtils.loadAnimation(activity,
						R.anim.mysharesdk_select_out);
				outAnimation
						.setInterpolator(new AccelerateDecelerateInterpolator());
				outAnimation.setAnimationListener(new DismissAnimationListener(this));
			}
			animationLayout.startAnimation(outAnimation);
		} else if (dismissState == 2) {
			dismissState = 0;
			super.dismiss();
		}
	}

	@Override
	public final void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// Showing resets the state to 0 so that dismiss animates again, and any animation still on
		// the panel is cleared before the entry slide starts.
		dismissState = 0;
		animationLayout.clearAnimation();
		if (inAnimation == null) {
			inAnimation = AnimationUtils.loadAnimation(activity,
					R.anim.mysharesdk_select_in);
			inAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		}
		animationLayout.startAnimation(inAnimation);
	}

}
