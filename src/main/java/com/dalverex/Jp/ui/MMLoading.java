/*
 * Loading dialog whose only content is a ProgressBar, built through the nested Builder.
 */
package com.dalverex.Jp.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 加载动画对话框
 */
public class MMLoading extends Dialog {

    /**
     * Private so that instances come only from Builder.create, which sets the content and the
     * cancel rules.
     */
    private MMLoading(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        /**
         * Both default to false, so unless the setters are called the dialog ignores back presses
         * and outside touches and must be dismissed in code.
         */
        private boolean isCancelable = false;
        private boolean isCancelOutside = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        public Builder setCancelOutside(boolean isCancelOutside) {
            this.isCancelOutside = isCancelOutside;
            return this;
        }

        public MMLoading create() {
            MMLoading loading = new MMLoading(context);
            loading.setContentView(new ProgressBar(context));
            loading.setCancelable(isCancelable);
            loading.setCanceledOnTouchOutside(isCancelOutside);
            return loading;
        }
    }
}
