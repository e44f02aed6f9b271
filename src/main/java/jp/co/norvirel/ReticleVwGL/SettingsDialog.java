/*
 * Shows a full-screen settings page where the user picks night vision and which celestial pole to
 * show, then hands those choices back to the activity that launched it. onCreate reads the current
 * values, language index and tablet flag from intent extras. It paints the title, background and
 * panel as generated bitmaps and wires radio buttons that write straight into the nightVision and
 * ansView fields. The back label calls finishWithResult, which puts those fields and a rotation
 * flag into the result intent before the activity finishes. Help, support and privacy labels and
 * icons each open SbglWebView with a URL and title chosen by languageIndex.
 */
package jp.co.norvirel.ReticleVwGL;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class SettingsDialog extends Activity {
    /**
     * Current selections; they start from the intent extras, change on radio clicks, and are what
     * finishWithResult returns.
     */
    public boolean nightVision = false;
    /**
     * 0 is automatic, 1 north and 2 south, as set by the sky buttons; it indexes skyIds in
     * onCreate, so any other incoming value throws ArrayIndexOutOfBoundsException there.
     */
    public int     ansView = 0;
    /**
     * These display flags are set only by onActivityResult and are not put into the result intent.
     */
    public boolean showStarName = false;
    public boolean showMessierName = false;
    public boolean showSeizaName = false;
    public boolean showSeizaLine = false;
    public boolean showAzUnder = false;
    public boolean isPortrait  = false;
    public boolean isTablet    = false;
    public boolean unusedFlag  = false;
    /**
     * Selects the row of labelTexts: 0 is Japanese and 1 is English. Any other value makes the
     * label lookups in onCreate throw.
     */
    public int languageIndex = 0;
    /**
     * Column order is fixed by the lookups in onCreate: title, back, night vision, sky selection,
     * the three sky options, help, support page, privacy policy.
     */
    public String[][] labelTexts = new String[][] {
        { "設定", "戻る", "ナイトビジョン", "表示極選択", "自動", "北天", "南天", "ヘルプ", "サポートページ", "プライバシーポリシー" },
        { "Settings", "Go Back", "Night Vision", "Sky Selection", "Automatic", "northern sky", "southern sky", "Help", "Support Page", "Privacy Policy (Japanese language)" },
    };
    /**
     * Stays 1 until onCreate reads the display metrics, so createTitleBitmap must be called after
     * that point to get correctly scaled text.
     */
    public float  density = 1f;

    public ImageView imageView;
    public Bitmap titleBitmap;
    public TextView backLabel;
    public RadioGroup nightVisionGroup;
    public RadioButton nightVisionOffButton, nightVisionOnButton;
    public RadioGroup skyGroup;
    public RadioButton autoSkyButton, northSkyButton, southSkyButton;
    /**
     * Orientation the caller passed in; finishWithResult compares it with the orientation at exit.
     */
    public Boolean  tmpPortrait  = false;

    public final Bitmap createBackgroundBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.argb(255, 25, 77, 122));
        return bitmap;
    }

    /**
     * The float width is truncated toward zero, so 1026.6 becomes 1026 pixels.
     */
    public final Bitmap createLayoutBitmap(float dialogWidth, int diagHeight) {
        Bitmap bitmap = Bitmap.createBitmap((int)dialogWidth, diagHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.argb(255, 30, 45, 60));
        return bitmap;
    }

    /**
     * Renders the localized title onto a bitmap as wide as the screen and twice the text height,
     * with the text centered vertically and a cyan rule along the bottom. The result is also kept
     * in titleBitmap.
     */
    public final Bitmap createTitleBitmap(int dialogWidth) {
        // The previous title bitmap is recycled before a new one replaces it; on the first call
        // the field is still null.
        if(titleBitmap != null) {
            titleBitmap.recycle();
        }
        // Paint sizes are in pixels, so the base size is scaled by density; for example, a phone
        // at density 2 gets 32 px.
        float textSize = (isTablet?20f:16f) * density;
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fontMetrix = textPaint.getFontMetrics();
        int textHeight = (int) (Math.abs(fontMetrix.ascent) + fontMetrix.descent);
        int bitmapHeight = (int)(textHeight * 2f);
        String text = labelTexts[languageIndex][0];
        // The left margin is a quarter of the text's measured width, so longer titles start
        // further right.
        float x = textPaint.measureText(text) / 4f;
        // Centers the text line vertically. For example, with ascent -30 and descent 8, textHeight
        // is 38, bitmapHeight is 76, and the baseline is (76-38)/2+30 = 49.
        float y = ((float)(bitmapHeight-textHeight) / 2f) + Math.abs(fontMetrix.ascent);

        Bitmap bitmap = Bitmap.createBitmap(dialogWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        bitmap.eraseColor(Color.argb(255, 25, 77, 122));
        textPaint.setColor(0xFF00FFFF);
        textPaint.setAntiAlias(true);
        canvas.drawText(text, x, y, textPaint);
        textPaint.setColor(0xFF00FFFF);
        textPaint.setStrokeWidth(2f);
        // The line runs along the last pixel row; at a 2 px stroke, half of its width falls
        // outside the bitmap.
        canvas.drawLine(0, bitmapHeight-1, dialogWidth, bitmapHeight-1, textPaint);
        titleBitmap = bitmap;
        return bitmap;
    }

    /**
     * Builds the result intent from the current selections. It only sets the result, so callers
     * must still call finish.
     */
    public final boolean finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("NightVision", nightVision);
        intent.putExtra("ANSView", ansView);
        Configuration configuration = getResources().getConfiguration();
        // Rotate is true when the orientation at exit differs from the caller's; for example,
        // tmpPortrait true and current landscape gives false != true, which is true.
        boolean isRotate = (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) != tmpPortrait;
        intent.putExtra("Rotate", isRotate);
        setResult(RESULT_OK, intent);
        return true;
    }

    public final void setSeparatorImage(ImageView view, float width){
        Bitmap bitmap = Bitmap.createBitmap((int)width, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.argb(255, 255, 255, 255));
        view.setImageBitmap(bitmap);
    }

    /**
     * TextView.setTextSize with a bare float uses scaled pixels (sp), so these sizes follow the
     * user's font scale.
     */
    public final void styleTextButton(TextView textView, float baseTextSize, String text, boolean isClick){
        textView.setTextSize(baseTextSize);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        textView.setBackgroundResource(R.drawable.dialog_stateful);
        // When isClick is false, clickability is left as the layout defines it; it is not turned
        // off.
        if(isClick) {
            textView.setClickable(true);
        }
    }

    /**
     * Opens the bundled help page in the language given by languageIndex. It always returns true,
     * even when the launch fails.
     */
    public final boolean openHelp(){
        // ヘルプ画面
        Intent intent = new Intent(SettingsDialog.this,
                SbglWebView.class);
        try {
            // A file: URL, which SbglWebView loads even with no network connection.
            String helpUrl = "file:///android_asset/"; //assets:/'を使わない
            // Any index above 0 selects English here, while the support and privacy methods treat
            // only 1 as English.
            if (languageIndex > 0) {
                helpUrl += "help_en1.html";
            } else {
                helpUrl += "help_jp1.html";
            }
            intent.putExtra("URL", helpUrl);
            intent.putExtra("Title", getResources().getString(R.string.action_title_help));
            startActivity(intent);
        } catch (Exception e) {
            Toast toast = Toast.makeText(SettingsDialog.this,
                    R.string.screen_changes_error, Toast.LENGTH_LONG);
            toast.show();
        }
        return true;
    }

    public final boolean openPrivacyPolicy(){
        // プライバシーポリシー画面
        Intent intent = new Intent(SettingsDialog.this,
                SbglWebView.class);
        try {
            if (languageIndex == 1) {
                intent.putExtra("URL", "https://www.maker.example/privacy_policy_2/");
            } else {
                intent.putExtra("URL", "https://www.maker.example/privacy_policy_2/");
            }
            intent.putExtra("Title", getResources().getString(R.string.action_title_privacy));
            startActivity(intent);
        } catch (Exception e) {
            Toast toast = Toast.makeText(SettingsDialog.this,
                    R.string.screen_changes_error, Toast.LENGTH_LONG);
            toast.show();
        }
        return true;
    }

    /**
     * Opens the support site for English when languageIndex is 1 and for Japanese otherwise, in
     * SbglWebView.
     */
    public final boolean openSupportPage() {
        // サポートページ画面
        Intent intent = new Intent(SettingsDialog.this,
                SbglWebView.class);
        try {
            if (languageIndex == 1) {
                intent.putExtra("URL", "https://www.maker.example/en/");
            } else {
                intent.putExtra("URL", "https://www.maker.example/app/");
            }
            intent.putExtra("Title", getResources().getString(R.string.action_title_suppert));
            startActivity(intent);
        } catch (Exception e) {
            Toast toast = Toast.makeText(SettingsDialog.this,
                    R.string.screen_changes_error, Toast.LENGTH_LONG);
            toast.show();
        }
        return true;
    }

    /**
     * Copies the display flags back from a child launched with request code 1002; if an extra is
     * missing, the current field value is kept.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // startActivityForResult経由のリクエスト時しかこのメソッドは呼ばれない
        // 戻りのときにはOKボタンをクリックした時以外もこのメソッドは呼ばれる
        if( resultCode == RESULT_OK ){
            if (requestCode == 1002) {
                showStarName      = data.getBooleanExtra("ShowStarName", showStarName);
                showMessierName   = data.getBooleanExtra("ShowMessierName", showMessierName);
                showSeizaName     = data.getBooleanExtra("ShowSeizaName", showSeizaName);
                showSeizaLine     = data.getBooleanExtra("ShowSeizaLine", showSeizaLine);
                showAzUnder       = data.getBooleanExtra("ShowAzUnder", showAzUnder);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // ActionBar非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Locks the activity to the orientation it opened in, so rotating the device does not
        // recreate it while it is shown. Undefined orientations leave it unlocked.
        int orientation = getResources().getConfiguration().orientation;
        this.isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if(orientation == Configuration.ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Each extra falls back to the field's default when the caller did not supply it.
        Intent intent = this.getIntent();
        nightVision = intent.getBooleanExtra("NightVision", nightVision);
        ansView = intent.getIntExtra("ANSView", ansView);
        languageIndex = intent.getIntExtra("IxEnglish", languageIndex);
        this.isTablet = intent.getBooleanExtra("Tablet", isTablet);
        tmpPortrait =intent.getBooleanExtra("TmpPortrait", false);

        // Screen size in pixels; it sizes the title and panel, and it sizes the first background
        // until onWindowFocusChanged replaces it with one that fits the layout.
        Display disp = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        disp.getSize(point);
        int width, height;
        width = point.x;
        height = point.y;

        if(this.isTablet){
            this.setContentView(R.layout.settings_dialog_tablet);
        }else{
            this.setContentView(R.layout.settings_dialog);
        }

        density = getResources().getDisplayMetrics().density;

        // Base label sizes in sp: 22 on tablets and 16 on phones.
        float textSize = this.isTablet?22f:16f;

        imageView = findViewById(R.id.imageView1);
        // Must run after density is read from the display metrics, because the title text size is
        // multiplied by it.
        titleBitmap = createTitleBitmap(width);
        imageView.setImageBitmap(titleBitmap);
        ImageView imageView2 = findViewById(R.id.imageView2);
        imageView2.setImageBitmap(createBackgroundBitmap(width, height));

        // Portrait uses almost the full width and landscape uses 70%; for example, a 1080 px
        // portrait phone gives 1026 px and a 1920 px landscape screen gives 1344 px.
        float dialogWidth;
        if(this.isPortrait){
            if(this.isTablet) {
                dialogWidth = width * 0.90f;
            }else{
                dialogWidth = width * 0.95f;
            }
        }else{
            dialogWidth = width * 0.7f;
        }
        ImageView layoutView = findViewById(R.id.imageLayout);
        layoutView.setImageBitmap(createLayoutBitmap(dialogWidth, height));
        // The panel bitmap is built but hidden, so the plain background shows through.
        layoutView.setVisibility(View.INVISIBLE); // 背景をひっこめる

        textSize = this.isTablet?22f:16f;
        // Radio labels are 70% of the base size: 15.4 sp on tablets and 11.2 sp on phones.
        float radioTextSize = 0.7f * textSize;

        backLabel = (TextView) findViewById(R.id.textView10);
        styleTextButton(backLabel, textSize, labelTexts[languageIndex][1], true);
        backLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result must be set before finish, so the caller receives the selections.
                finishWithResult();
                finish();
            }
        });

        // (common)
        TextView textView1 = (TextView) findViewById(R.id.textView1);
        styleTextButton(textView1, textSize, labelTexts[languageIndex][2], false);

        nightVisionGroup = (RadioGroup) findViewById(R.id.segment1);
        nightVisionOffButton = (RadioButton) findViewById(R.id.segment1l);
        nightVisionOffButton.setTextSize(radioTextSize);
        nightVisionOffButton.setText("Off");
        nightVisionOffButton.setClickable(true);
        nightVisionOffButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nightVision = false;
            }
        });
        nightVisionOnButton = (RadioButton) findViewById(R.id.segment1r);
        nightVisionOnButton.setTextSize(radioTextSize);
        nightVisionOnButton.setText("On");
        nightVisionOnButton.setClickable(true);
        nightVisionOnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nightVision = true;
            }
        });
        // The initial check reflects the incoming value; from then on only the click listeners
        // change nightVision.
        int checkId = (nightVision)?R.id.segment1r:R.id.segment1l;
        nightVisionGroup.check(checkId);

        TextView textView2 = (TextView) findViewById(R.id.textView2);
        styleTextButton(textView2, textSize, labelTexts[languageIndex][3], false);
        skyGroup = (RadioGroup) findViewById(R.id.segment2);
        autoSkyButton = (RadioButton) findViewById(R.id.segment2l);
        autoSkyButton.setTextSize(radioTextSize);
        autoSkyButton.setText(labelTexts[languageIndex][4]);
        autoSkyButton.setClickable(true);
        autoSkyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ansView = 0;
            }
        });
        northSkyButton = (RadioButton) findViewById(R.id.segment2c);
        northSkyButton.setTextSize(radioTextSize);
        northSkyButton.setText(labelTexts[languageIndex][5]);
        northSkyButton.setClickable(true);
        northSkyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ansView = 1;
            }
        });
        southSkyButton = (RadioButton) findViewById(R.id.segment2r);
        southSkyButton.setTextSize(radioTextSize);
        southSkyButton.setText(labelTexts[languageIndex][6]);
        southSkyButton.setClickable(true);
        southSkyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ansView = 2;
            }
        });
        // Array order matches ansView values 0, 1 and 2 (auto, north, south).
        int[] skyIds = new int[]{ R.id.segment2l, R.id.segment2c, R.id.segment2r };
        skyGroup.check(skyIds[ansView]);

        // (common)
        ImageView separatorView = (ImageView) findViewById(R.id.imageSepalater3);
        // The separator spans the same width as the dialog panel.
        setSeparatorImage(separatorView, dialogWidth);

        ImageButton imgButton = (ImageButton) findViewById(R.id.imageButton6);
        imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelp();
            }
        });
        TextView textView6 = (TextView) findViewById(R.id.textView6);
        styleTextButton(textView6, textSize, labelTexts[languageIndex][7], true);
        textView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelp();
            }
        });

        TextView textView7 = (TextView) findViewById(R.id.textView7);
        styleTextButton(textView7, textSize, labelTexts[languageIndex][8], true);
        textView7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSupportPage();
            }
        });
        ImageButton imgButton7 = (ImageButton) findViewById(R.id.imageButton7);
        // (common)
        imgButton7.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                openSupportPage();
            }
        });
        TextView textView8 = (TextView) findViewById(R.id.textView8);
        styleTextButton(textView8, textSize, labelTexts[languageIndex][9], true);
        textView8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        });
        // The same local variable is reused for the privacy-policy icon.
        imgButton7 = (ImageButton) findViewById(R.id.imageButton8);
        // (common)
        imgButton7.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        });
    }
    /**
     * Layout sizes are zero during onCreate, so the background is rebuilt here once the views have
     * real sizes. This runs on every focus gain and loss, allocating a new bitmap each time.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // setContentViewから次のsetContentViewまでの間であれば、
        // 上段のバーの高さを取得できる。(Activity#onCreate から呼び出すのは誤り。ここで呼び出すこと)
        ImageView imageView1= (ImageView) findViewById(R.id.imageView1);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
        int width = relativeLayout.getWidth();
        // The background covers the layout below the title bar; a zero result would make
        // Bitmap.createBitmap throw IllegalArgumentException.
        int height = relativeLayout.getHeight() - imageView1.getHeight();
        ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView2.setImageBitmap(createBackgroundBitmap(width, height));
    }
}
