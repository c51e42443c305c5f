/*
 * Holds one picture's metadata for an album view: file and thumbnail paths, timestamps, upload
 * flag, album, account, name, size, selection state and a record id, kept as callers set them. It
 * also carries UI state: a decoded thumbnail bitmap, a PhotoView, a public list position and a
 * Refresh callback. Nothing here loads, decodes or refreshes on its own. Each field changes only
 * through its setter or by direct assignment to the public ones.
 */
package com.huawei.osc.library.oscobject;

import android.graphics.Bitmap;

import com.huawei.osc.library.utils.PhotoView;

public class AlbumItem {
   /**
    * position and refresh are public fields without accessors; refresh stays null until a caller
    * assigns a Refresh implementation.
    */
   public int position;
   public AlbumItem.Refresh refresh;
   private int id;
   private String picturePath;
   private String thumbPath;
   private String timeModified;
   private String timeUpload;
   private String uploaded;
   private String albumName;
   private String albumPath;
   private String account;
   private String pictureName;
   private String pictureSize;
   /**
    * Boxed Boolean, so it is null after the no-argument constructor until setIsSelected runs, and
    * unboxing it then throws NullPointerException.
    */
   private Boolean isSelected;
   /**
    * Set only through setThumbBitmap and setImageView; this class never creates or releases the
    * bitmap or the view.
    */
   private Bitmap thumbBitmap;
   private PhotoView imageView;

   public PhotoView getImageView() {
      return this.imageView;
   }

   public AlbumItem() {
   }

   public AlbumItem(String pictureName, Boolean isSelected) {
      this.pictureName = pictureName;
      this.isSelected = isSelected;
   }

   public AlbumItem(String pictureName, String pictureSize, Boolean isSelected) {
      this.pictureName = pictureName;
      this.pictureSize = pictureSize;
      this.isSelected = isSelected;
   }

   public String getPicturePath() {
      return this.picturePath;
   }

   public void setPicturePath(String picturePath) {
      this.picturePath = picturePath;
   }

   public String getThumbPath() {
      return this.thumbPath;
   }

   public void setThumbPath(String thumbPath) {
      this.thumbPath = thumbPath;
   }

   public String getTimeModified() {
      return this.timeModified;
   }

   public void setTimeModified(String timeModified) {
      this.timeModified = timeModified;
   }

   public String getTimeUpload() {
      return this.timeUpload;
   }

   public void setTimeUpload(String timeUpload) {
      this.timeUpload = timeUpload;
   }

   public String getUploaded() {
      return this.uploaded;
   }

   public void setUploaded(String uploaded) {
      this.uploaded = uploaded;
   }

   public String getAlbumName() {
      return this.albumName;
   }

   public void setAlbumName(String albumName) {
      this.albumName = albumName;
   }

   public String getAlbumPath() {
      return this.albumPath;
   }

   public void setAlbumPath(String albumPath) {
      this.albumPath = albumPath;
   }

   public String getAccount() {
      return this.account;
   }

   public void setAccount(String account) {
      this.account = account;
   }

   public String getPictureName() {
      return this.pictureName;
   }

   public void setPictureName(String pictureName) {
      this.pictureName = pictureName;
   }

   public String getPictureSize() {
      return this.pictureSize;
   }

   public void setPictureSize(String pictureSize) {
      this.pictureSize = pictureSize;
   }

   public Boolean getIsSelected() {
      return this.isSelected;
   }

   public void setIsSelected(Boolean isSelected) {
      this.isSelected = isSelected;
   }

   public void setId(int id) {
      this.id = id;
   }

   public int getId() {
      return this.id;
   }

   public void setImageView(PhotoView imageView) {
      this.imageView = imageView;
   }

   public void setThumbBitmap(Bitmap thumbBitmap) {
      this.thumbBitmap = thumbBitmap;
   }

   public Bitmap getThumbBitmap() {
      return this.thumbBitmap;
   }

   /**
    * Single no-argument callback, reached through the public refresh field.
    */
   public interface Refresh {
      void refresh();
   }
}
