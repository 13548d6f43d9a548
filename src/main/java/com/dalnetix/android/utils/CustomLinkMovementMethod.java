/*
 * On finger lift, finds the URLSpan under the touch point and starts TermOfUseActivity from the
 * stored context. Every other touch, and a lift that misses every link, falls through to
 * LinkMovementMethod.
 */
package com.dalnetix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dalnetix.android.TermOfUseActivity;

/**
 * Link handling for a TextView whose tapped URL opens in TermOfUseActivity ("link" extra)
 * instead of a browser.
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {

	private Context context;

	public static CustomLinkMovementMethod getInstance(Context context) {
		// Each call builds a new instance rather than sharing a singleton, because each one holds
		// its own context.
		CustomLinkMovementMethod movementMethod = new CustomLinkMovementMethod();
		movementMethod.context = context;
		return movementMethod;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Finds the character under the finger, as LinkMovementMethod does.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			// Padding is taken off and scroll added so x and y are in the layout's own
			// coordinates.
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			// An empty range at the offset finds the spans at that character; only the first is
			// used.
			URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
			if (link.length != 0) {
				Intent intent = new Intent(context, TermOfUseActivity.class);
				intent.putExtra("link", link[0].getURL());
				context.startActivity(intent);
				// Consuming the lift keeps the superclass from also opening the link.
				return true;
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
