/*
 * Tests the text editor screen, which renders the user's text as HTML in a WebView: text, size,
 * style and colour are changed through the UI and the HTML last loaded is read back, then OK must
 * return the rendering as PNG bytes and Cancel nothing. SizedWebView and PlainView give the web
 * view a real size so it can be drawn; html, find and latestDialog idle the looper or search
 * dialog views so each assertion sees the settled state.
 */
package com.briledor.sistersdayphotoframes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.briledor.sistersdayphotoframes.MyConstants;
import com.briledor.sistersdayphotoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    /**
     * Robolectric's WebView has no renderer and never takes a size; this one is measured and laid
     * out as a plain View, so its drawing cache can be built.
     */
    @Implements(WebView.class)
    public static class SizedWebView extends ShadowWebView {
        @RealObject
        private WebView realWebView;

        @Implementation
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // @Direct reaches View's own onMeasure, skipping WebView's and the shadow's, so the
            // view takes the size its measure specs give.
            reflector(PlainView.class, realWebView).onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // View.setFrame stores the bounds, which drawing the view into a bitmap needs.
            return reflector(PlainView.class, realWebView).setFrame(left, top, right, bottom);
        }
    }

    /**
     * Robolectric's reflector turns calls on this interface into calls on the real object's View
     * methods.
     */
    @ForType(View.class)
    interface PlainView {
        @Direct
        void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    private static String html(TextActivity activity) {
        // Idling first lets loads posted by the last change run; the HTML returned is the data of
        // the latest loadDataWithBaseURL.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.findViewById(R.id.webView);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Searches depth-first, children in order, returning the first view of the type it meets, or
     * null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static AlertDialog latestDialog() {
        // Idling lets a dialog shown by a posted task appear before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void editSizeStyleAndColourShapeTheHtml() {
        TextActivity activity = Robolectric.buildActivity(TextActivity.class).setup().get();
        assertTrue(html(activity).contains(activity.getString(R.string.app_name)));
        assertTrue(html(activity).contains("font-size: 40px;"));

        activity.findViewById(R.id.editButton).performClick();
        AlertDialog input = latestDialog();
        find(input.getWindow().getDecorView(), EditText.class).setText("Happy\nSisters Day");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each line break in the typed text becomes <br>, and the text sits between spaces inside
        // its div.
        assertTrue(html(activity).contains("> Happy<br>Sisters Day </div>"));

        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(50);
        assertTrue(html(activity).contains("font-size: 106px;"));

        // Style buttons are found by their tag, here the string "3"; choosing one brings its own
        // colours, white text among them.
        activity.findViewById(R.id.stylesScrollView).findViewWithTag("3").performClick();
        assertTrue(html(activity).contains("#2ecc71"));
        assertTrue(html(activity).contains("color: rgba(255,255,255,1.0);"));

        // The colour button's handler is called directly, opening the swatch dialog.
        activity.colorButtonTapped(null);
        AlertDialog colours = latestDialog();
        // the first swatch of the grey row is white, the last black
        GridLayout swatches = find(colours.getWindow().getDecorView(), GridLayout.class);
        // White first and black last means 12 columns, so grey swatch 11 has brightness 1 - 11/11
        // = 0; a tap applies at once through the colour-selected listener, before OK.
        swatches.getChildAt(11).performClick();
        assertTrue(html(activity).contains("color: rgba(0,0,0,1.0);"));
        swatches.getChildAt(0).performClick();
        // OK hands back the last tapped colour, white.
        colours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(html(activity).contains("color: rgba(255,255,255,1.0);"));
    }

    /**
     * Native graphics mode draws real pixels and SizedWebView gives the view a size, so the
     * captured bitmap has content to encode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = SizedWebView.class)
    public void okReturnsPngAndCancelReturnsNothing() {
        TextActivity activity = Robolectric.buildActivity(TextActivity.class).setup().get();
        activity.okButtonTapped(null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        byte[] png = shadowOf(activity).getResultIntent().getByteArrayExtra(MyConstants.TEXT_BITMAP_KEY);
        // A PNG stream starts with byte 0x89 and then the letters PNG, so these two bytes show the
        // extra is PNG-encoded.
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);

        activity = Robolectric.buildActivity(TextActivity.class).setup().get();
        activity.cancelButtonTapped(null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
