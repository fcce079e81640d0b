/*
 * Stores a pointer vector of two ints in the app's private file state.pointer and reads it back.
 * save writes them through an ObjectOutputStream. load returns a new instance, or null when the
 * file is missing or cannot be read as two ints. clear truncates the file so that the next load
 * yields null. Every I/O failure is swallowed, so the null from load is the only failure callers
 * see.
 */
package com.drasarix.bounci;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class PointerPersistent {


    static final String FILENAME = "state.pointer";
    public final int dx;
    public final int dy;

    public PointerPersistent(int dx, int dy){
        this.dx = dx;
        this.dy = dy;
    }

    public void save(Context context){
        FileOutputStream fo = null;
        try {
            // MODE_PRIVATE replaces any existing file.
            fo = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
        }catch(FileNotFoundException exception){
            return;
        }
        ObjectOutputStream oos = null;
        try{
            oos = new ObjectOutputStream(fo);
            // Order matters: load reads dx first, then dy.
            oos.writeInt(this.dx);
            oos.writeInt(this.dy);
            oos.flush();
        }catch(IOException exception){

        }

        // Closing runs both after success and after a swallowed write failure; oos is null only if
        // the stream header could not be written.
        try{
            if(oos != null) {
                oos.close();
            }
            if(fo != null) {
                fo.close();
            }
        }catch(IOException exception){

        }
    }

    public static void clear(Context context){
        FileOutputStream fo = null;
        try {
            // Opening with MODE_PRIVATE and closing at once leaves an empty file. load then fails to
            // read it and returns null.
            fo = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
        }catch(FileNotFoundException exception){
            return;
        }
        if(fo == null)
            return;
        try{
            fo.close();
        }catch(IOException exception){

        }
    }

    public static PointerPersistent load(Context context){
        FileInputStream fi = null;
        try {
            fi = context.openFileInput(FILENAME);
        }catch(FileNotFoundException exception){
            return null;
        }
        PointerPersistent pointer = null;
        ObjectInputStream ois = null;
        try{
            ois = new ObjectInputStream(fi);
            // Arguments are evaluated left to right, so the first int read becomes dx, as save
            // wrote it.
            pointer = new PointerPersistent(ois.readInt(), ois.readInt());

            if(ois != null)
                ois.close();
            if(fi != null)
                fi.close();
        }catch(IOException exception){
            try{
                fi.close();
            }catch(IOException closeException){

            }
        }
        return pointer;
    }
}
