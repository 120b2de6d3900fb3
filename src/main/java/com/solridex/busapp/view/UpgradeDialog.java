/*
 * Shows a centered dialog that lists upgrade messages in a vertical list and has an update button
 * and an exit image, and touching outside it does not close it. Either control closes the dialog
 * and then passes the clicked view to the registered listener. The message list is filled through
 * setData, which relies on views looked up in onCreate.
 */
package com.solridex.busapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.solridex.busapp.R;
import com.solridex.busapp.bean.RecyclerViewAdapter;

public class UpgradeDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private OnCenterItemClickListener listener;
    private RecyclerView recyclerView;
    private Button update;
    private ImageView exit;

    public UpgradeDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    /**
     * The window's gravity and animation are set before the layout is inflated, and both clickable
     * controls share this dialog as their click handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.AnimBottom);// 设置dialog动画
        setContentView(R.layout.custom_upgrade_dialog);

        setCanceledOnTouchOutside(false);// 外部点击不取消
        recyclerView = findViewById(R.id.rv_upgrade_msg);
        update = findViewById(R.id.btn_update);
        exit = findViewById(R.id.upgrade_cancel_btn);
        update.setOnClickListener(this);
        exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener is notified, so the listener gets a closed
        // dialog. It can tell the controls apart by comparing the view's id with btn_update or
        // upgrade_cancel_btn.
        dismiss();
        listener.OnCenterItemClick(this, v);
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }


    public interface OnCenterItemClickListener {
        void OnCenterItemClick(UpgradeDialog dialog, View view);
    }

    /**
     * recyclerView is assigned in onCreate, which runs on the first show, so this must be called
     * after that. Each call builds a new layout manager and adapter.
     */
    public void setData(String[] msgs) {
        //创建布局管理
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false);
        RecyclerViewAdapter mAdapter = new RecyclerViewAdapter(msgs);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
    }
}
