/*
 * Binds a list of Music entries to list rows, one row per entry in list order. getView reuses row
 * views through a ViewHolder stored as the view's tag. It then sets the row number, song and
 * singer text, download and now-playing icons and a background colour on every bind, because a
 * recycled row still carries the previous item's state. The playing song is read from the
 * application's music service and the colour mode from SpUtils each time a row is bound.
 */
package com.dalverio.mozik.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverio.mozik.R;
import com.dalverio.mozik.bean.Music;
import com.dalverio.mozik.common.MozikApplication;
import com.dalverio.mozik.utils.SpUtils;

import java.util.List;

/**
 * 音乐列表适配器
 */
public class MusicAdapter extends BaseAdapter {

    /**
     * Assigned directly by the constructor, so later changes to the caller's list show here once
     * the list view is told the data changed.
     */
    private List<Music> data;
    private Typeface face;
    private Context context;

    public MusicAdapter(Context context, List<Music> musics, Typeface tf) {
        this.face = tf;
        this.context = context;
        this.data = musics;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Music getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the item id, so an id follows the position, not the song, if
        // the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Music musicPlaying;
        Music music = getItem(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // inflate is a static View method, so calling it through the still-null convertView
            // resolves to View.inflate and does not dereference the null.
            convertView = convertView.inflate(context, R.layout.item_music, null);
            viewHolder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
            viewHolder.tv_position.setTypeface(face);
            viewHolder.tv_song = (TextView) convertView.findViewById(R.id.tv_song);
            viewHolder.tv_song.setTypeface(face);
            viewHolder.tv_singer = (TextView) convertView.findViewById(R.id.tv_singer);
            viewHolder.tv_singer.setTypeface(face);
            viewHolder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
            viewHolder.iv_download = (ImageView) convertView.findViewById(R.id.iv_download);
            viewHolder.iv_downloaded = (ImageView) convertView.findViewById(R.id.iv_downloaded);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Rows are numbered from 1, so position 0 shows "1".
        viewHolder.tv_position.setText(String.valueOf(position + 1));

        musicPlaying = MozikApplication.getInstance().getMusicService().getCurrentMusic();
        // 设置下载状态图标
        if (music.download == 1) {
            //无播放图标时设置歌曲序号为可见
            viewHolder.tv_position.setVisibility(View.VISIBLE);
            // download 1 shows the downloaded mark, 2 shows the download icon in place of the
            // number, and any other value shows just the number. Each branch sets all three views
            // so a recycled row keeps nothing from its last item.
            viewHolder.iv_download.setVisibility(View.GONE);
            viewHolder.iv_downloaded.setVisibility(View.VISIBLE);
        } else if (music.download == 2) {
            viewHolder.tv_position.setVisibility(View.GONE);
            viewHolder.iv_download.setVisibility(View.VISIBLE);
            viewHolder.iv_downloaded.setVisibility(View.GONE);
        } else {
            viewHolder.tv_position.setVisibility(View.VISIBLE);
            viewHolder.iv_download.setVisibility(View.GONE);
            viewHolder.iv_downloaded.setVisibility(View.GONE);
        }

        // 设置播放图标
        if (musicPlaying != null && music.id.equals(musicPlaying.id)) {
            // Applied after the download icons so the now-playing state wins. It hides the number
            // and the download icon but leaves iv_downloaded as set, so a downloaded song that is
            // playing shows both the play and downloaded marks.
            viewHolder.iv_play.setVisibility(View.VISIBLE);
            viewHolder.tv_position.setVisibility(View.GONE);
            viewHolder.iv_download.setVisibility(View.GONE);
        } else {
            viewHolder.iv_play.setVisibility(View.GONE);

        }
        viewHolder.tv_song.setText(music.song_name);
        viewHolder.tv_singer.setText(music.singer_name);
        // The empty-string default covers an unset mode. Only the exact value "1" picks the dark
        // 0xff333333 background; anything else gives the light 0xfff5f5f5.
        String color = (String) SpUtils.getParam(context, "isMoonMode", "");
        if (color.equals("1")) {
            convertView.setBackgroundColor(0xff333333);
        } else {
            convertView.setBackgroundColor(0xfff5f5f5);
        }
        return convertView;
    }

    /**
     * Holds the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    class ViewHolder {
        TextView tv_position;
        TextView tv_song;
        TextView tv_singer;
        ImageView iv_play;
        ImageView iv_download;
        ImageView iv_downloaded;

    }
}
