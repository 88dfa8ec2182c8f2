/*
 * Reveals a space-padded title from its centre outward, one character pair per step after a delay,
 * framed by coloured angle brackets; callers move a step counter with increment, decrement or
 * setTime and read the current frame from toString.
 */
package me.Ralvimex.player;

import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

public class ExpandingTitle {
    private final int mDelay;
    private int mTime;
    private final String mTitle;

    public ExpandingTitle(String title, int delay) {
        this.mTitle = " " + title + " ";
        this.mDelay = delay;
    }

    public boolean increment() {
        if (isMaxed()) {
            return false;
        }
        mTime++;
        return true;
    }

    public boolean isMaxed() {
        // The limit matches getNeededIncrements: for " abc " (length 5) with delay 0 it is 2+0+2 =
        // 4, the step at which toString shows all five characters.
        return mTime >= mTitle.length() / 2 + mDelay + (mTitle.length() % 2 > 0 ? 2 : 1);
    }

    public void decrement() {
        if (mTime <= 0) {
            mTime = 0;
        } else {
            mTime--;
        }
    }

    public int getIncrements() {
        return mTime;
    }

    public void setTime(int time) {
        mTime = time;
    }

    public int getNeededIncrements() {
        return mTitle.length() / 2 + (mTitle.length() % 2 > 0 ? 1 : 0) + mDelay + 1;
    }

    @Override
    public String toString() {
        // Up to the delay the result is a blank, and at delay+1 only empty brackets show.
        if (mTime > mDelay) {
            StringBuilder title = new StringBuilder();
            if (mTime > mDelay + 1) {
                int time = mTime;
                int middle = mTitle.length() / 2;
                boolean odd = mTitle.length() % 2 > 0;
                if (odd) {
                    title.append(mTitle.charAt(middle));
                    // An odd title's centre character uses up one step, so pairs start one step
                    // later.
                    time--;
                }
                if (time > mDelay + 1) {
                    for (int m = 0; m < time - mDelay - 1 && m < middle; m++) {
                        title.insert(0, mTitle.charAt(middle - 1 - m));
                        title.append(mTitle.charAt(middle + (odd ? 1 : 0) + m));
                    }
                }
            }
            return Utils.getColor("#9ce4ff") + "<" + ChatColor.WHITE + title + Utils.getColor("#9ce4ff") + ">";
        }
        return " ";
    }
}
