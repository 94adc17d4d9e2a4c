/*
 * Shows background pictures as rows: a built-in default at row 0, then one row per
 * BackgroundImage. The row whose index is stored under "homebackground" in SpUtils is marked as
 * chosen. Tapping a row either asks for the default background or starts a thread that downloads
 * the full picture, saves it to the cache directory and decodes it. Results travel as Messages:
 * the download thread posts to this adapter's handler, which re-posts to MainActivity's handler as
 * NOTIFY_MAINACTIVITY_CHANGESAMEBACKGROUND, with the row in arg1 and the bitmap or null in obj.
 * getImage also posts progress and error notices there directly, so the context must be a
 * MainActivity.
 */
package com.dalverio.mozik.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalverio.mozik.R;
import com.dalverio.mozik.bean.BackgroundImage;
import com.dalverio.mozik.ui.MainActivity;
import com.dalverio.mozik.utils.FileUtils;
import com.dalverio.mozik.utils.MImageLoader;
import com.dalverio.mozik.utils.SpUtils;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 背景图列表适配器
 */
public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.ViewHolder> {

    /**
     * Codes for this adapter's own handler; each one is forwarded to MainActivity under code 2.
     */
    public static final int NOTIFY_MAINACTIVITY_CHANGEBACKGROUND = 0; // 在线图片部分设置背景
    public static final int NOTIFY_MAINACTIVITY_CHANGEDEFAULTBACKGROUND = 1; // 默认背景
    public static final int NOTIFY_MAINACTIVITY_CHANGESAMEBACKGROUND = 2;
    private Context context;
    private Gson gson;
    private List<BackgroundImage> backgroundImageList;
    /**
     * Last decoded download, written only inside the synchronized block of a download thread.
     */
    private Bitmap bitmap;
    /**
     * Row of the last accepted click. -2 matches no row, so the first click on any row goes
     * through.
     */
    private int tempposition = -2;

    public PictureAdapter(Context context, List<BackgroundImage> backgroundImageList) {
        this.context = context;
        this.backgroundImageList = backgroundImageList;
        //初始化gson工具
        gson = new Gson();

    }

    // 创建ViewHolder 相当于createView
    @Override
    public PictureAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item layout's own layout_ parameters are not resolved
        // against the RecyclerView.
        View view = View.inflate(context, R.layout.item_photo, null);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    // 填充item数据 相当于getView
    @Override
    public void onBindViewHolder(PictureAdapter.ViewHolder holder, final int position) {
        // The listener is only stored on the holder here and attached by setData below, so this
        // call must come first. It captures this bind's position.
        holder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                android.util.Log.v("PictureAdapter", "  onClick");
                // A second click on the same row is ignored until another row has been clicked or
                // its download failed.
                if (tempposition != position) {
                    tempposition = position;
                    // Row of the background in use, 0 when none has been saved; clicking that row
                    // does nothing further.
                    int background_id = (Integer) SpUtils.getParam(context, "homebackground", 0);

                    if (position != background_id) {
                        // 如果点击的是第一张图片 直接将背景置空 恢复默认背景
                        if (position == 0) {
                            // Row 0 needs no download, so it is posted straight to the handler,
                            // which forwards it with a null bitmap.
                            Message msg = Message.obtain();
                            msg.what = NOTIFY_MAINACTIVITY_CHANGEDEFAULTBACKGROUND;
                            msg.arg1 = position;
                            handler.sendMessage(msg);
                        } else {
                            // 否则下载图片并通知MainActivity更换背景
                            final BackgroundImage backgroundImage = backgroundImageList.get(position - 1);
                            // Row n maps to list index n-1: with three images there are four rows,
                            // and row 2 uses backgroundImageList.get(1).
                            final String imageUrl = backgroundImage.pic;
                            android.util.Log.v("PictureAdapter", imageUrl + "  onClick - imageUrl");
                            try {
                                // Network I/O runs on this new thread; results come back through
                                // handler on the thread that created the adapter.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            byte[] data = getImage(imageUrl);
                                            // One download at a time writes the shared cache
                                            // file and bitmap, so they stay the same image.
                                            synchronized (PictureAdapter.this) {
                                                if (data != null) {
                                                    android.util.Log.v("PictureAdapter", "  在新线程");
                                                    // The file name is fixed, so each download
                                                    // overwrites the previous one.
                                                    String fileName = FileUtils.getCachePath() + "picture" + File.separator + "background.jpg";
                                                    android.util.Log.v("PictureAdapter", fileName + "  相册里面的图片保存的路径");
                                                    //将下载的背景图保存到缓存目录下
                                                    FileUtils.writeFile(new ByteArrayInputStream(data), fileName, true);
                                                    // decodeByteArray returns null for data it cannot
                                                    // decode; the message is then still sent, with a
                                                    // null obj.
                                                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                                    android.util.Log.v("PictureAdapter", bitmap + "  在新线程 bitmap");
                                                    Message msg = Message.obtain();
                                                    msg.what = NOTIFY_MAINACTIVITY_CHANGEBACKGROUND;
                                                    msg.obj = bitmap;
                                                    // arg1 carries the clicked row so it reaches
                                                    // MainActivity with the bitmap.
                                                    msg.arg1 = position;
                                                    handler.sendMessage(msg);
                                                    android.util.Log.v("PictureAdapter", bitmap + "  在新线程 - 发送消息msg.obj");
                                                } else {
                                                    // Failed: a tap on this row tries again.
                                                    tempposition = -2;
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        });

        // Row 0 has no BackgroundImage; setData shows the bundled default drawable for it.
        if (position == 0) {
            holder.setData(null, position);
        } else {
            holder.setData(backgroundImageList.get(position - 1), position);
        }
    }


    @Override
    public int getItemCount() {
        // One extra row for the built-in default at position 0.
        return backgroundImageList.size() + 1;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private View.OnClickListener listener;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Runs on every bind, so both branches set the chosen mark's visibility to clear state
         * left by a recycled holder.
         */
        public void setData(BackgroundImage backgroundImage, int position) {
            ImageView iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
            iv_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageView iv_choose = (ImageView) itemView.findViewById(R.id.iv_choose);
            if (position == 0) {
                iv_photo.setImageResource(R.drawable.artand0_s);
            } else {
                android.util.Log.v("PictureAdapter", backgroundImage.smallpic + "  setData");
                // Rows show only smallpic through MImageLoader, with backgroundimagedefault passed
                // along; the full pic is fetched only on click.
                MImageLoader.getInstance().setImage(iv_photo, backgroundImage.smallpic, R.drawable.backgroundimagedefault);

            }
            //获取记录存储在sp中的用户上次使用的背景图的id
            int background_id = (Integer) SpUtils.getParam(context, "homebackground", 0);
            if (background_id == position) {
                iv_choose.setVisibility(View.VISIBLE);
            } else {
                iv_choose.setVisibility(View.GONE);

            }
            // With no stored listener, the item view keeps whatever listener it already had.
            if (listener != null) {
                itemView.setOnClickListener(listener);
            }
        }

        public void setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }
    }

    //根据路径获取图片的数据流，转换为字节数组
    public byte[] getImage(String path) throws Exception {
        // Returns the body only for HTTP 200 and null otherwise. A 200 reply first posts a
        // downloading notice with arg1 1. Exceptions are logged and reported with arg1 2;
        // getInputStream throws for error status codes, so those also land in the catch.
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            android.util.Log.v("PictureAdapter", url + "  getImage");
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect step has a time limit; no read timeout is set.
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            InputStream inStream = conn.getInputStream();
            android.util.Log.v("PictureAdapter", inStream + "  inStream");
            android.util.Log.v("PictureAdapter", conn.getResponseCode() + "  状态码");

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Message msg = Message.obtain();
                msg.what = MainActivity.ANIMATION_NOTIFY;
                msg.obj = "正在下载壁纸";
                msg.arg1 = 1;
                ((MainActivity) context).getHandler().sendMessage(msg);
                // readStream completes before the finally block disconnects, because the return
                // value is computed first.
                return readStream(inStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = MainActivity.ANIMATION_NOTIFY;
            msg.obj = "网络出错无法设置壁纸";
            msg.arg1 = 2;
            ((MainActivity) context).getHandler().sendMessage(msg);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

    //将数据流转换为数据，方法
    public static byte[] readStream(InputStream inStream) throws Exception {
        // Reads in 1024-byte chunks until read returns -1; a 2500-byte body takes reads of 1024,
        // 1024 and 452 bytes.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close(); //关闭流
        inStream.close();
        return outStream.toByteArray();
    }

    /**
     * Returns the open stream only on HTTP 200; the connection is not disconnected here, so the
     * caller reads from it.
     */
    public InputStream getImageStream(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return conn.getInputStream();
        }
        return null;
    }

    /**
     * 保存文件
     *
     * @throws IOException
     */
    public void saveFile(Bitmap bm) throws IOException {

        // Same picture/background.jpg path under the cache directory that the download thread
        // writes to.
        String file = FileUtils.getCachePath() + "picture" + File.separator;
        String savedBackgroundImageName = "background.jpg";
        File dirFile = new File(file);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(file + savedBackgroundImageName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
                myCaptureFile));

        bos.flush();
        bos.close();
        android.util.Log.v("PictureAdapter", bitmap + "  在新线程当中保存文件成功");
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the Looper of the thread
     * that creates the adapter, which is how the download thread hands results back.
     */
    private Handler handler = new Handler() {

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void handleMessage(Message msg) {
            android.util.Log.v("PictureAdapter", bitmap + "  handleMessage");
            switch (msg.what) {
                case NOTIFY_MAINACTIVITY_CHANGEBACKGROUND:

                    // This local shadows the bitmap field, so the bitmap comes from the message,
                    // not the field.
                    Bitmap bitmap = (Bitmap) msg.obj;
                    Message msg1 = Message.obtain();
                    msg1.what = NOTIFY_MAINACTIVITY_CHANGESAMEBACKGROUND;
                    msg1.obj = bitmap;
                    msg1.arg1 = msg.arg1;
                    ((MainActivity) context).getHandler().sendMessage(msg1);
                    android.util.Log.v("PictureAdapter", bitmap + "  handleMessage 发送消息到MainActivity");
                    break;
                // Default background: forwarded with a null bitmap and row 0 in arg1.
                case NOTIFY_MAINACTIVITY_CHANGEDEFAULTBACKGROUND:
                    Message msg3 = Message.obtain();
                    msg3.obj = null;
                    msg3.arg1 = msg.arg1;
                    msg3.what = NOTIFY_MAINACTIVITY_CHANGESAMEBACKGROUND;
                    ((MainActivity) context).getHandler().sendMessage(msg3);
                    break;
                // A code 2 message is passed on with its row but without any bitmap.
                case NOTIFY_MAINACTIVITY_CHANGESAMEBACKGROUND:
                    Message msg2 = Message.obtain();
                    msg2.what = NOTIFY_MAINACTIVITY_CHANGESAMEBACKGROUND;
                    msg2.arg1 = msg.arg1;
                    msg2.obj = null;
                    ((MainActivity) context).getHandler().sendMessage(msg2);
                    break;
            }
        }

        ;

        public Handler getHandler() {
            return handler;
        }

        ;
    };

}
