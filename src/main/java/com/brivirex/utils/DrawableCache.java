package com.brivirex.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * Contains a single static {@link HashMap}, which 
 * maps resource IDs to cached {@link Drawable} 
 * objects
 *
 */
public final class DrawableCache {

    // Fields
    ////////////////////////////////////////////////////////////
    protected static Resources resources;
    
    /**
     * Keys are Integer resource ids and values are Drawables. The map is null until init runs, so
     * getDrawable fails before then. clearCache swaps in a new map rather than clearing the old
     * one.
     */
    protected static HashMap<Integer, Drawable> cache;
    
    // Public methods
    ////////////////////////////////////////////////////////////
    /**
     * Must be called before {@link #getDrawable(int)} is used.
     * @param resources the resources to load drawables from
     */
    public static void init(Resources resources) {
        
        // Store the local resources reference
        DrawableCache.resources = resources;
        
        // Initialize the HashMap
        DrawableCache.cache = new HashMap<Integer, Drawable>();
        
    }
    
    /**
     * Clears all cached Drawables by replacing the HashMap
     * with a new, empty one
     */
    public static void clearCache() {
        
        // Init the HashMap
        DrawableCache.cache = new HashMap<Integer, Drawable>();
        
    }
    
    /**
     * Returns the cached Drawable for the given resource id,
     * loading and caching it on first use
     */
    public static Drawable getDrawable(int id) {
        
        // Create the HashMap key, which is the resource id as an Integer
        Integer key = new Integer(id);
        
        // Check if current key is in the HashMap
        if(DrawableCache.cache.containsKey(key)) {
            
            // The current key is in the HashMap, so return its value
            return DrawableCache.cache.get(key);
            
        } else {
            
            // Create a new Drawable object by decoding the resource
            Drawable newDrawable = DrawableCache.resources.getDrawable(id);
            
            // Put the new Drawable into the HashMap
            DrawableCache.cache.put(key, newDrawable);
            
            // Return the new drawable
            return newDrawable;
           
        }
        
    }
    

}
