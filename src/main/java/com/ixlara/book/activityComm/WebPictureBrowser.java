/*
 * Shows one picture from the path extra in a centred, wrap-sized window with a transparent
 * background. The image view is tagged with the path and with this activity as the ImageCallback
 * before ImageLoader.display. onLoaded then hides the progress bar whatever the load status, and
 * any touch closes the window.
 */
package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.image.ImageCallback;
import com.ixlara.book.image.ImageLoader;

public class WebPictureBrowser extends BaseActivity implements ImageCallback {
	private ImageView pictureView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_web_picture);
		
		Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;	/* 将位置设置为居中 */
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;	/* 设置对话框的宽度 */
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;	/* 高度设置为内容的大小 */
        window.setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);	/* 设置此activity的背景为透明，view看到的背景就是dialog的背景 */
		
		Bundle bundle = getIntent().getExtras();
		String path = bundle.getString("path");
		pictureView = (ImageView) findViewById(R.id.imageView);
        // Both tags are set before display is called, since display receives only the view and a
        // flag.
        pictureView.setTag(R.id.tag_first, path);
        pictureView.setTag(R.id.tag_third, this);
		ImageLoader.getInstance().display(pictureView, false);
	}

	@Override
	public void onLoaded(ImageView imageView, boolean status, String url) {
		View progressBar = findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);

	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event, even a press that has not been lifted, finishes the activity.
        finish();
        return super.onTouchEvent(event);
    }
}
