/*
 * Holds one piece of text with its screen bounds and carries the pair through a Parcel.
 * writeToParcel writes left, top, right, bottom and then the text, and the Parcel constructor
 * reads them back in that same order, so the two must be changed together. caculateSize gives the
 * rectangle's area.
 */
package com.jg.copypasteanytextonphoto.CopyTextData;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class Copy implements Parcelable {

        private Rect viewbound;
        private String content;
        public static Parcelable.Creator<Copy> CREATOR = new Parcelable.Creator<Copy>(){
            @Override
            public Copy createFromParcel(Parcel source) {
                return new Copy(source);
            }

            @Override
            public Copy[] newArray(int size) {
                return new Copy[size];
            }
        };
        public Copy(Rect viewbound, String content) {
            this.viewbound = viewbound;
            this.content = content;
        }

        public Copy(Parcel in) {
            // Java evaluates arguments left to right, so these four reads match the write order of
            // left, top, right, bottom.
            viewbound = new Rect(in.readInt(),in.readInt(),in.readInt(),in.readInt());
            content = in.readString();
        }
        /**
         * Area in pixels: for example, Rect(10,20,110,70) gives 100 × 50 = 5000. The product is
         * computed in int before it is widened to long.
         */
        public long caculateSize() {
            return (viewbound.width() * viewbound.height());
        }
        public Rect getViewbound() {
            return viewbound;
        }
        public String getStr() {
            return content;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(viewbound.left);
            dest.writeInt(viewbound.top);
            dest.writeInt(viewbound.right);
            dest.writeInt(viewbound.bottom);
            dest.writeString(content);
        }

        @Override
        public String toString() {
            return "CopyNode{" +
                    "bound=" + viewbound +
                    ", content='" + content + '\'' +
                    '}';
        }



}
