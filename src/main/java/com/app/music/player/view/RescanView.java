/*
 * Draws a background bitmap and, while a scan runs, a dashed arc that grows clockwise from the top
 * by 30 degrees per frame. The animation loop is draw posting a delayed message whose handler
 * invalidates the view, which draws again; endScan and release break it by clearing pending
 * messages. onMeasure loads the bitmap, sets up the paint and arc bounds, and sizes the view to
 * the bitmap, so it must run before draw.
 */
package com.app.music.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.app.music.player.tool.ScreenUtils;
import com.appsuneed.free.music.player.R;

public class RescanView extends View {
    //背景
    private Bitmap background;
    private Paint paint;
    private RectF arcBounds;
    private float radius;
    private boolean scanning; //是否扫描中
    /**
     * The same what value is used to post and to cancel frame messages, so removing it stops the
     * loop.
     */
    private int messageWhat; //消息what值
    /**
     * Canvas angles start at three o'clock and run clockwise, so -90 puts the arc's start at
     * twelve o'clock.
     */
    private int startAngle; //初始角度
    private int sweepAngle; //扫过的角度
    private int sweepStep; //角度增值量

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == messageWhat) {
                invalidate();
            }
        }
    };

    public RescanView(Context context) {
        super(context);
        background = null;
        paint = null;
        scanning = false;
        messageWhat = 1001;
        startAngle = -90;
        sweepAngle = 0;
        sweepStep = 30;
        radius = 0;
    }

    public RescanView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        background = null;
        paint = null;
        scanning = false;
        messageWhat = 1001;
        startAngle = -90;
        sweepAngle = 0;
        sweepStep = 30;
        radius = 0;
    }

    public RescanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        background = null;
        paint = null;
        scanning = false;
        messageWhat = 1001;
        startAngle = -90;
        sweepAngle = 0;
        sweepStep = 30;
        radius = 0;
    }

    /**
     * Decodes only once; after an OutOfMemoryError it requests garbage collection and tries one
     * more time, and an error from that retry is not caught.
     */
    private void loadBackground() {
        try {
            if (background == null) {
                background = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_rescan_backgroud);
            }
        } catch (OutOfMemoryError error) {
            System.gc();
            if (background == null) {
                background = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_rescan_backgroud);
            }
        }
        initPaint();
    }

    private void initPaint() {
        if (paint == null) {
            paint = new Paint();
            //去除锯齿
            paint.setAntiAlias(true);
            //空心圆
            paint.setStyle(Paint.Style.STROKE);
            //设置颜色
            paint.setColor(Color.parseColor("#00ffff"));
            //设置宽度
            paint.setStrokeWidth(35);
            //虚实交替
            DashPathEffect effect = new DashPathEffect(new float[]{ScreenUtils.dpToPx(getContext(), 20), ScreenUtils.dpToPx(getContext(), 8)}, 0);
            paint.setPathEffect(effect);
        }
    }

    public void beginScan() {
        scanning = true;
        // Invalidating triggers the first draw, which then schedules each following frame.
        invalidate();
    }

    public void endScan() {
        scanning = false;
        // Clearing pending frames stops the loop, and the final invalidate redraws without the
        // arc.
        handler.removeMessages(messageWhat);
        invalidate();
    }

    /**
     * Leaves background null, so the next onMeasure decodes the bitmap again.
     */
    public void release() {
        scanning = false;
        handler.removeMessages(messageWhat);
        if (background != null) {
            if (!background.isRecycled()) {
                background.recycle();
                background = null;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawBitmap(background, 0, 0, null);

        if (scanning) {
            //如果角度超过360,置为0
            if (sweepAngle > 360) {
                sweepAngle = 0;
            }
            //画曲线
            canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
            //角度递增
            sweepAngle += sweepStep;
            //50毫秒后重绘
            handler.sendEmptyMessageDelayed(messageWhat, 50);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view always takes the bitmap's own pixel size.
        loadBackground();
        //圆的半径
        radius = background.getWidth() * 0.85f / 2;
        //设置圆的左上角坐标和右下角坐标
        arcBounds = new RectF(background.getWidth() / 2 - radius, background.getHeight() / 2 - radius, background.getWidth() / 2 + radius, background.getHeight() / 2 + radius);
        //设置曲线宽度
        paint.setStrokeWidth(background.getWidth() * 0.1f);
        this.setMeasuredDimension(background.getWidth(), background.getHeight());
    }
}
