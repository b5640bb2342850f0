/*
 * Base activity for the SDK's pages. onCreate measures the screen and sets the content view named
 * by ContentViewInject. It fills each field marked ViewInject with the view of the same resource
 * name, and each field marked ActionInject with a new action built from this activity, then calls
 * init. init picks setLandScape or setVertical by orientation; subclasses override those and the
 * requestSuccess and requestFail hooks that their actions call.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * A page of the SDK: its content view, views and actions come from its annotations, and its
 * actions hand their outcomes to requestSuccess and requestFail.
 */
public class VelritoBaseView extends Activity {

	protected ScreenUtil su;
	private ProgressDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		su = new ScreenUtil(getResources().getDisplayMetrics());
		ContentViewInject content = getClass().getAnnotation(ContentViewInject.class);
		if (content != null) {
			setContentView(getVelritoResId(content.name(), content.defType()));
		}
		try {
			// Only the concrete class's own fields are scanned, not those of its superclasses. An
			// ActionInject type needs a public constructor taking a Context, and any reflection
			// failure stops the page with IllegalStateException.
			for (Field field : getClass().getDeclaredFields()) {
				ViewInject view = field.getAnnotation(ViewInject.class);
				if (view != null) {
					field.setAccessible(true);
					// A name with no matching id resource resolves to 0, and findViewById then
					// gives null.
					field.set(this, findViewById(getVelritoResId(view.name(), "id")));
				} else if (field.isAnnotationPresent(ActionInject.class)) {
					field.setAccessible(true);
					field.set(this, field.getType().getConstructor(Context.class).newInstance(this));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// Runs after injection, so orientation setup can use the injected views and actions.
		init();
	}

	public void init() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setLandScape();
		} else {
			setVertical();
		}
	}

	public void setVertical() {
	}

	public void setLandScape() {
	}

	public void requestSuccess(Form form) {
	}

	public void requestFail(Form form) {
	}

	public void showLoading() {
		// One dialog is made lazily and reused; the user cannot cancel it, so disLoading must end
		// it.
		if (loading == null) {
			loading = new ProgressDialog(this);
			loading.setMessage(ResLoader.getString(this, "velrito_loading"));
			loading.setCancelable(false);
		}
		loading.show();
	}

	public void disLoading() {
		if (loading != null) {
			loading.dismiss();
		}
	}

	public void showToast(String text) {
		VelritoSDKUtil.showToast(this, text);
	}

	public int getVelritoResId(String name, String type) {
		return getResources().getIdentifier(name, type, getPackageName());
	}

	/**
	 * The screen's size, and view sizes in pixels or as fractions of the screen.
	 */
	public static class ScreenUtil {

		private final int width;
		private final int height;

		ScreenUtil(DisplayMetrics metrics) {
			width = metrics.widthPixels;
			height = metrics.heightPixels;
		}

		public int getScreenWidth() {
			return width;
		}

		public int getScreenHeight() {
			return height;
		}

		public void setViewLayoutParams(View view, int width, int height) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = width;
			params.height = height;
			view.setLayoutParams(params);
		}

		public void setViewLayoutParams(View view, float width, float height) {
			// Takes fractions of the screen: on a 1080 by 1920 screen, 0.5f and 0.1f give 540 by
			// 192 pixels. The view must already have layout params.
			setViewLayoutParams(view, (int) (this.width * width), (int) (this.height * height));
		}
	}
}
