/*
 * Compound view that inflates a layout holding a label, an underline and a point marker. Its
 * setters change the label's text and color, the underline's visibility and the point's
 * visibility.
 */
package com.gardadex.beidoucircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardadex.beidoucircle.R;

public class UnderlineTextView extends LinearLayout {
    private TextView textView;
    private View lineView;
    private View viewPoint;

    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as root attaches the children here, so initView must run after it to
        // find them.
        LayoutInflater.from(context).inflate(R.layout.view_my_textview, this);

        initView();
    }


    private void initView() {
        this.textView = (TextView) findViewById(R.id.view_text);
        this.lineView = findViewById(R.id.view_line);
        this.viewPoint = findViewById(R.id.view_point);

    }
    public void setText(String text){
        textView.setText(text);
    }

    public void setColorAndVisible(int color, int visibility) {
        textView.setTextColor(color);
        lineView.setVisibility(visibility);
    }
    /**
     * Hidden uses GONE, so the point also frees its layout space.
     */
    public void setPointVisible(boolean visible){
        viewPoint.setVisibility(visible 
        // 显示
        ? VISIBLE 
        // 隐藏
        : GONE);
    }
}
