/*
 * Measures a RelativeLayout whose height follows its width at a fixed ratio, 16:9 unless
 * weight_width and weight_height are set in XML.
 */
package com.quadetia.themestore.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.quadetia.themestore.R;

/**
 * 按宽高比设置高度
 */

public class MyWeightView extends RelativeLayout {
	private int weight_width=16;
	private int weight_height=9;
	public MyWeightView(Context context, AttributeSet attrs) {
		super(context,attrs);
		// Without any XML attributes the styled array is never read and the 16:9 defaults stay.
		if(attrs!=null&&attrs.getAttributeCount()>0){
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyWeightView);
			if(typedArray!=null){
				int attrCount = typedArray.getIndexCount();
				for(int i=0;i<attrCount;i++){
					int attr = typedArray.getIndex(i);
					switch (attr){
						case R.styleable.MyWeightView_weight_height:
							weight_height = typedArray.getInteger(attr, 9);
							break;
						case R.styleable.MyWeightView_weight_width:
							weight_width = typedArray.getInteger(attr, 16);
							break;
					}
				}
				typedArray.recycle();
			}
		}
	}

	public MyWeightView(Context context) {
		this(context, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//获取宽的大小
		int width_size = MeasureSpec.getSize(widthMeasureSpec);
		//获取宽的模式
		int width_mode = MeasureSpec.getMode(widthMeasureSpec);
		//按比例计算高
		int height_size = (int) ((1.0f)*width_size/weight_width*weight_height);
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width_size,width_mode);
		// The height is forced EXACTLY whatever the parent allowed, while the width keeps its
		// original mode.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height_size,MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
