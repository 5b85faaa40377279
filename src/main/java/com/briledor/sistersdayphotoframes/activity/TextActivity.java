/*
 * Lets the user type a text, style it with CSS and return it as PNG bytes. Fields hold the text
 * and CSS fragments. Each control (input dialog, size seek bar, style buttons, color picker)
 * changes a field and calls loadHTMLIntoWebview, which rebuilds one styled div and reloads the
 * WebView. okButtonTapped captures the WebView's drawing, so the result matches what is on screen,
 * and returns it under TEXT_BITMAP_KEY.
 */
package com.briledor.sistersdayphotoframes.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.banner.BannerView;
import com.briledor.sistersdayphotoframes.MyConstants;
import com.briledor.sistersdayphotoframes.R;

import java.io.ByteArrayOutputStream;

public class TextActivity extends AppCompatActivity {
    /**
     * HTML placed inside the div. Typed input is HTML-escaped, with newlines turned into <br>; the
     * initial app name is used as it is.
     */
    private String text = "";
    private WebView webView;
    /**
     * The CSS fragments are joined in a fixed order, and a later declaration of the same property
     * wins. So this size overrides any size inside a style's font shorthand.
     */
    private String textSizeCSSString = " font-size: 40px;";
    /**
     * ARGB int, turned into a CSS rgba() value by getColorRGBAString.
     */
    private int textColor = Color.BLACK;
    private ImageButton editButton;
    private String textAlignmentCSSString = " text-align:center; ";
    private String textShadowString = "";
    private HorizontalScrollView stylesScrollView;

    private String fontCSSString = "";
    private String otherCSS = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        webView = findViewById(R.id.webView);
        webView.setBackgroundColor(Color.TRANSPARENT);

        //view port settings
        WebSettings settings = webView.getSettings();
        // Together these lay the page out at a wide viewport and zoom it out to fit the view's
        // width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        text = getString(R.string.app_name);

        editButton = findViewById(R.id.editButton);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog();
            }
        });

        stylesScrollView = findViewById(R.id.stylesScrollView);
        SeekBar seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 6px plus 2px per step: progress 0 gives 6px, and progress 17 gives the default
                // 40px.
                int fontSize = 6 + progress * 2;
                textSizeCSSString = " font-size: " + fontSize + "px;";

                loadHTMLIntoWebview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // First render, with the app name and the default styles.
        loadHTMLIntoWebview();

        // The ads SDK is initialized before the banner loads a 300 by 250 ad for this screen's ad
        // unit ID.
        HwAds.init(this);
        BannerView bannerView = findViewById(R.id.huawei_banner_view);
        bannerView.setAdId(getString(R.string.huawei_banner_id_Text_style));
        bannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_300_250);
        AdParam adParam = new AdParam.Builder().build();
        bannerView.loadAd(adParam);

    }


    public void showInputDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TextActivity.this);

        alertDialogBuilder.setTitle(R.string.input_string);

        final EditText input = new EditText(TextActivity.this);

        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setSingleLine(false);

        alertDialogBuilder.setView(input);

        alertDialogBuilder
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Escaping comes first so that typed <, > and & show as
                                // characters. The <br> tags are added afterwards so they stay
                                // markup.
                                text = TextUtils.htmlEncode(input.getText().toString());

                                //handle line breaks
                                text = text.replace("\n", "<br>");

                                loadHTMLIntoWebview();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Delayed 100 ms so the focus request and the keyboard come after the dialog window is
        // shown.
        input.postDelayed(new Runnable() {
            @Override
            public void run() {
                input.requestFocus();
                imm.showSoftInput(input, 0);
            }
        }, 100);
    }

    public void cancelButtonTapped(View view) {
        finish();
    }

    public void okButtonTapped(View view) {
        //render the styled text into a bitmap and return it

        webView.buildDrawingCache(true);
        Bitmap returnedBitmap = webView.getDrawingCache(true);
        // The copy is taken before the cache is destroyed below. ARGB_4444 keeps an alpha channel
        // at 4 bits per channel.
        Bitmap newBitmap = returnedBitmap.copy(Bitmap.Config.ARGB_4444, true);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG keeps the alpha channel, so the area around the text stays transparent in the
        // result.
        newBitmap.compress(Bitmap.CompressFormat.PNG, 60 /*ignored for PNG*/, stream);
        byte[] byteArray = stream.toByteArray();

        webView.destroyDrawingCache();

        Intent intent = new Intent();
        // The caller reads the PNG bytes back from this extra.
        intent.putExtra(MyConstants.TEXT_BITMAP_KEY, byteArray);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Scales to newHeight density-independent pixels and keeps the aspect ratio; the width is
     * multiplied before it is divided, which limits integer truncation. For example, newHeight 100
     * at density 2 gives 200 px, and a 400 by 800 image becomes 100 by 200.
     */
    public static Bitmap scaleDownBitmap(Bitmap realImage, int newHeight, Context context) {
        int newWidth;

        int heightInPixels = (int) (newHeight * context.getResources().getDisplayMetrics().density);

        newWidth = realImage.getWidth() * heightInPixels / realImage.getHeight();

        return Bitmap.createScaledBitmap(realImage, newWidth, heightInPixels, true);
    }

    public void styleButtonTapped(View view) {
        // Each style button's tag must be a numeric string such as "3"; anything else throws
        // NumberFormatException.
        int styleNumber = Integer.parseInt((String) view.getTag());

        setStyle(styleNumber);

        loadHTMLIntoWebview();

        // Places the tapped button about a third of the bar's width from the left edge. For
        // example, a button at x 600 in a bar 900 wide scrolls to 300.
        stylesScrollView.smoothScrollTo((int) view.getX() - stylesScrollView.getWidth() / 3, (int) view.getY());
    }

    public void colorButtonTapped(View view) {
        // The color is applied live as the wheel changes, and again on OK.
        ColorPickerDialogBuilder
                .with(TextActivity.this)
                .setTitle(getString(R.string.choose_color))
                .initialColor(textColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                        textColor = selectedColor;

                        loadHTMLIntoWebview();
                    }
                })
                .setPositiveButton(R.string.ok, new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        textColor = selectedColor;

                        loadHTMLIntoWebview();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .build()
                .show();
    }

    /**
     * Builds one inline-block div. Its style attribute joins the fragments in order: wrapping,
     * font, size, alignment, color, shadow, then the style's extra CSS. The attribute is
     * single-quoted, so the fragments put font names in double quotes.
     */
    public void loadHTMLIntoWebview() {
        String textColorString = getColorRGBAString();

        textColorString = " color: " + textColorString + "; ";

        String cssString = " word-wrap:break-word; display:inline-block; " + fontCSSString + textSizeCSSString + textAlignmentCSSString + textColorString + textShadowString + otherCSS;

        String body = "<div style= '" + cssString + "' > " + text + " </div>";

        // loadDataWithBaseURL takes the string as it is, so a literal % or # renders as typed.
        webView.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);
    }

    /**
     * Converts textColor to CSS by reading its hex digits. For Color.rgb(93, 206, 5), toHexString
     * gives "ff5dce05". The first pair gives alpha 255/255 = 1.0, and the next pairs give 93, 206
     * and 5, so the result is "rgba(93,206,5,1.0)".
     */
    public String getColorRGBAString() {
        String hexValue = Integer.toHexString(textColor);

        // Color.TRANSPARENT is 0, whose hex string is just "0", so it returns fully transparent
        // directly. Style 6 relies on this.
        if (textColor == 0) {
            return "rgba(0,0,0,0)";
        }

        float alpha = 1;

        int startIndex = 0;

        // Any color with alpha of 0x10 or more gives eight hex digits, with the alpha pair first.
        if (hexValue.length() == 8) {
            //then extract alpha from it and remove it from hexValue
            String alphaString = hexValue.substring(0, 2);
            startIndex = 2;
            alpha = (float) Integer.valueOf(alphaString, 16) / 255;
        }

        int red = 0;
        int green = 0;
        int blue = 0;

        int stepCount = 2;
        String token = "";
        // Reads three two-digit pairs from startIndex in turn: red, green, then blue.
        for (int i = 0; i < 3; i++) {
            int endIndex = startIndex + stepCount;

            token = hexValue.substring(startIndex, endIndex);

            if (i == 0) {
                red = Integer.valueOf(token, 16);
            } else if (i == 1) {
                green = Integer.valueOf(token, 16);
            } else if (i == 2) {
                blue = Integer.valueOf(token, 16);
            }

            startIndex = endIndex;
        }

        return "rgba(" + red + "," + green + "," + blue + "," + alpha + ")";
    }

    /**
     * Clears the font, shadow and extra CSS, then sets the text color and those fragments for
     * styles 1 to 9. Any other number leaves them empty and keeps the color. Size and alignment
     * are never changed here.
     */
    public void setStyle(int styleNumber) {
        textShadowString = "";
        fontCSSString = "";
        otherCSS = "";

        switch (styleNumber) {
            case 1:
                textColor = Color.rgb(93, 206, 5);
                fontCSSString = " font: sans-serif;";
                textShadowString = " text-shadow:0px 5px 10px #fdff00;";
                break;

            case 2:
                textColor = Color.rgb(255, 255, 255);
                fontCSSString = " font: normal 72px/normal \"Passero One\", Helvetica, sans-serif;";
                textShadowString = " text-shadow: 0 1px 0 rgb(204,204,204) , 0 2px 0 rgb(201,201,201) , 0 3px 0 rgb(187,187,187) , 0 4px 0 rgb(185,185,185) , 0 5px 0 rgb(170,170,170) , 0 6px 1px rgba(0,0,0,0.0980392) , " +
                        "0 0 5px rgba(0,0,0,0.0980392) , 0 1px 3px rgba(0,0,0,0.298039) , 0 3px 5px rgba(0,0,0,0.2) , 0 5px 10px rgba(0,0,0,0.247059) , 0 10px 10px rgba(0,0,0,0.2) , 0 20px 20px rgba(0,0,0,0.14902);";
                otherCSS = " transition: all 300ms cubic-bezier(0.42, 0, 0.58, 1); ";
                break;

            case 3:
                textColor = Color.rgb(255, 255, 255);
                fontCSSString = " font: normal normal bold 80px/normal Helvetica, sans-serif; ";
                textShadowString = " text-shadow: 1px 1px 0 #2ecc71 , -1px -1px 0 #2ecc71 , 1px -1px 0 #2ecc71 , -1px 1px 0 #2ecc71 ; ";
                otherCSS = " transition: text-shadow 500ms cubic-bezier(0.42, 0, 0.58, 1); ";
                break;

            case 4:
                textColor = Color.rgb(255, 255, 255);
                fontCSSString = " font: normal 48px/normal \"Warnes\", Helvetica, sans-serif; ";
                textShadowString = " text-shadow: 0 0 10px rgba(255,255,255,1) , 0 0 20px rgba(255,255,255,1) , 0 0 30px rgba(255,255,255,1) , 0 0 40px #ff00de , 0 0 70px #ff00de , 0 0 80px #ff00de , 0 0 100px #ff00de ; ";
                otherCSS = "  white-space: pre; transition: all 200ms cubic-bezier(0.42, 0, 0.58, 1); ";
                break;

            case 5:
                textColor = Color.rgb(200, 200, 200);
                fontCSSString = " font: normal 70px/1 \"Aladin\", Helvetica, sans-serif; ";
                textShadowString = " text-shadow: 1px 1px 0 rgba(40,40,40,0.6) , -1px -1px 1px rgba(0,0,0,0.67) ; ";
                otherCSS = " text-transform: normal; text-overflow: clip; white-space: pre; ";
                break;

            case 6:
                // Gives rgba(0,0,0,0) from getColorRGBAString. The later color: transparent and
                // the background clip let the gradient show only through the glyphs.
                textColor = Color.TRANSPARENT;
                fontCSSString = " font: normal 48px/normal \"Warnes\", Helvetica, sans-serif; ";
                textShadowString = "  ";
                otherCSS = " -webkit-background-clip: text; background-clip: text; color: transparent; background-image: radial-gradient(circle farthest-corner at top center, #ff0000 10%, rgb(255, 181, 0) 20%, rgb(245, 255, 0) 30%, rgb(100, 255, 0) 40%, rgb(0, 255, 201) 50%, rgb(0, 177, 255) 60%, #0000ff 70%, rgb(209, 0, 255) 80%, rgb(255, 0, 157) 90%); ";
                break;

            case 7:
                textColor = Color.rgb(32, 44, 45);
                fontCSSString = " font: normal 48px/normal \"Warnes\", Helvetica, sans-serif; ";
                textShadowString = " text-shadow: 0 1px 0 rgb(128,141,147) , -1px 0 0 rgb(205,210,213) , -1px 2px 0 rgb(128,141,147) , -2px 1px 0 rgb(205,210,213) , -2px 3px 0 rgb(128,141,147) , -3px 2px 0 rgb(205,210,213) , -3px 4px 0 rgb(128,141,147) , -4px 3px 0 rgb(205,210,213) , -4px 5px 0 rgb(128,141,147) , -5px 4px 0 rgb(205,210,213) , -5px 6px 0 rgb(128,141,147) , -6px 5px 0 rgb(205,210,213) , -6px 7px 0 rgb(128,141,147) , -7px 6px 0 rgb(205,210,213) , -7px 8px 0 rgb(128,141,147) , -8px 7px 0 rgb(205,210,213) ; ";
                otherCSS = "  ";
                break;

            case 8:
                textColor = Color.rgb(255, 255, 255);
                fontCSSString = " font: Comic Sans MS; ";
                textShadowString = " text-shadow: 6px 0 6px #99f, 5px 5px 5px #66f, 0 6px 6px #33f; ";
                otherCSS = " padding: 100px; -webkit-transform: skew(60deg, -30deg) scaleY(0.66); -webkit-text-stroke: 2px #00f; ";
                break;

            case 9:
                textColor = Color.rgb(241, 235, 229);
                fontCSSString = " font: normal 48px/normal \"Warnes\", Helvetica, sans-serif; ";
                textShadowString = " text-shadow: 0 13.36px 8.896px #c4b59d,0 -2px 1px #fff; ";
                otherCSS = "  ";
                break;
        }
    }
}
