/*
 * Keeps one RelativeLayout banner container per activity. It is attached inside the ViewGroup
 * whose id setLayout stored or, when there is none, on top of the activity's content. The id is
 * static and shared by every activity, so it must be set before createContainer runs. init resets
 * it to 0, which means no target.
 */
package com.valvalio.ayplus.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import java.util.WeakHashMap;

/**
 * Places the banner container. The view id given to showAd names the ViewGroup of the game's layout
 * that holds it; without such a view the container is laid over the activity's content. Each
 * activity keeps one container, so a new banner lands next to the old one it replaces.
 */
final class AdLayout {

	private static int layoutId = 0;
	/**
	 * Weak keys let a destroyed activity and its container be collected without explicit removal.
	 */
	private static final WeakHashMap<Activity, RelativeLayout> containers = new WeakHashMap<Activity, RelativeLayout>();

	private AdLayout() {
	}

	static void init() {
		layoutId = 0;
	}

	static void setLayout(int viewId) {
		layoutId = viewId;
	}

	static RelativeLayout createContainer(Activity activity) {
		RelativeLayout container = containers.get(activity);
		if (container == null) {
			container = new RelativeLayout(activity);
			containers.put(activity, container);
		}

		// An id of 0 skips the lookup. A found view that is not a ViewGroup falls through to the
		// content-view branch.
		View target = (layoutId != 0) ? activity.findViewById(layoutId) : null;
		ViewParent parent = container.getParent();
		if (target instanceof ViewGroup) {
			if (parent != target) {
				// A view can have only one parent, so the container is detached from its old one
				// before it is added to the target.
				if (parent != null) {
					((ViewGroup) parent).removeView(container);
				}
				((ViewGroup) target).addView(container, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		} else if (parent == null) {
			// Added only when the container has no parent, so repeated calls do not stack copies
			// over the content.
			activity.addContentView(container, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return container;
	}
}
