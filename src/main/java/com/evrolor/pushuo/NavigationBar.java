/*
 * Provides a title bar view that inflates its own layout holding a close button, a back button and
 * a title. Both button taps go to a single Callback that the hosting screen supplies through
 * setCallback.
 */
package com.evrolor.pushuo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NavigationBar extends RelativeLayout implements View.OnClickListener {
    
    private TextView titleView;
    
    /**
     * Both click handlers call this directly, so it must be set before either button can be
     * tapped.
     */
    private Callback callback;
    
    public NavigationBar(Context context) {
        this(context, null);
    }
    
    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the bar's layout and attaches it as a child of this RelativeLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_navigation_bar, this, true);
        
        // 关闭按钮
        TextView closeView = view.findViewById(R.id.tv_close);
        closeView.setOnClickListener(this);
        
        // 返回按钮
        ImageView backView = view.findViewById(R.id.tv_back);
        // Back taps go through a lambda, and close taps go through this class's onClick.
        backView.setOnClickListener(view1 -> callback.onBackClicked());
        
        // 标题栏
        titleView = view.findViewById(R.id.tv_title);
    }
    
    @Override
    public void onClick(View view) {
        // Only the close button is registered with this listener.
        callback.onCloseClicked();
    }
    
    /**
     * 点击回调接口
     */
    public interface Callback {
    
        /**
         * 点击了关闭按钮
         */
        void onCloseClicked();
    
        /**
         * 点击了返回按钮
         */
        void onBackClicked();
    }
    
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
    
    /**
     * 设置页面标题
     *
     * @param title 页面标题
     */
    public void setTitle(String title) {
        // Expects the constructor to have bound titleView.
        titleView.setText(title);
    }
    
}
