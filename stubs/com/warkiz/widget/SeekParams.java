// Stand-in for IndicatorSeekBar's SeekParams: the progress handed to onSeeking.
package com.warkiz.widget;

public class SeekParams {
    public IndicatorSeekBar seekBar;
    public int progress;
    public boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
