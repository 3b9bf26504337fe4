// Stand-in for LineProView (com.liys.view, not served by a registry): a plain horizontal progress
// bar, the part of it the project uses (setProgress, 0 to 100).
package com.liys.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LineProView extends View {
    private final Paint background = new Paint();
    private final Paint bar = new Paint();
    private double progress;

    public LineProView(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setColor(Color.parseColor("#FFE0E0E0"));
        bar.setColor(Color.parseColor("#FF2E9E4F"));
    }

    public void setProgress(double progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), background);
        canvas.drawRect(0, 0, (float) (getWidth() * progress / 100), getHeight(), bar);
    }
}
