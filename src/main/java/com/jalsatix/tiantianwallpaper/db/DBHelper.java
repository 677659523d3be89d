/*
 * Stores favourite images in one SQLite table, collectionImage, through a single shared helper
 * obtained from getInstance. Each insert, query, delete or update method opens the database, keeps
 * it in the shared db field, runs one statement and then calls close(). The next call reopens the
 * database. The cursor field is shared in the same way, and close() releases it too.
 */
package com.jalsatix.tiantianwallpaper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalsatix.tiantianwallpaper.bean.CollectionImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏图片数据库操作类
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String COLLECTION_IMAGE_TABLE = "collectionImage";
	public static final String IMAGE_ID = "_id";
	public static final String IMAGE_SMALL_URL = "imageSmallUrl";
	public static final String IMAGE_BIG_URL = "imageBigUrl";
	public static final String IMAGE_URL = "imageUrl";
	public static final String IMAGE_IS_USING = "imageIsUsing";

	private static final String DB_NAME = "image_db";
	private static final int DB_VERSION = 1;
	/**
	 * Created on the first getInstance call. The Context passed then is the one kept for the life
	 * of the process.
	 */
	private static DBHelper dbHelper = null;
	SQLiteDatabase db;
	Cursor cursor;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Synchronized so that two threads calling at once cannot build two helpers. The context
	 * passed on later calls is ignored.
	 */
	public synchronized static DBHelper getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id autoincrements, so inserts leave it out. imageIsUsing defaults to 0 when a row omits
		// it.
		String sql = "create table collectionImage "
				+ "(_id integer primary key autoincrement default 0, "
				+ "imageSmallUrl text, imageBigUrl text, imageUrl text, imageIsUsing integer default 0) ";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising DB_VERSION drops every saved row and starts an empty table.
		String sql = "drop table if exists collectionImage";
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * 数据操作
	 */
	/**
	 * 新增
	 * 
	 * @param collectionImage
	 * @return 新插入数据的id
	 */
	public long insertImage(CollectionImage collectionImage) {
		// 获取当前可以更改的数据库
		db = getWritableDatabase();
		ContentValues conv = new ContentValues();
		conv.put(IMAGE_SMALL_URL, collectionImage.getImageSmallUrl());
		conv.put(IMAGE_BIG_URL, collectionImage.getImageBigUrl());
		conv.put(IMAGE_URL, collectionImage.getImageUrl());
		conv.put(IMAGE_IS_USING, collectionImage.getImageIsUsing());
		// No _id is supplied, so SQLite assigns the next id. The result is that new row id, or -1
		// if the insert fails.
		long result = db.insert(COLLECTION_IMAGE_TABLE, null, conv);
		System.out.println("--->>>插入：id:" + result + ",bigUrl:"
				+ collectionImage.getImageBigUrl()
				+ ",是否正在使用："+collectionImage.getImageIsUsing());
		close();
		return result;
	}

	/**
	 * 查询所有记录
	 * 
	 * @return 所有收藏图片
	 */
	public List<CollectionImage> selectAllImage() {
		// 定义新的容器接收集合
		List<CollectionImage> collectionImageList = new ArrayList<CollectionImage>();
		db = getReadableDatabase();
		// With all filters null this reads every column of every row. There is no ORDER BY, so
		// rows come back in whatever order SQLite returns them.
		cursor = db.query(COLLECTION_IMAGE_TABLE, null, null, null, null, null,
				null);
		// 从游标的开头开始
		cursor.moveToFirst();
		// 首先判断游标位置
		while (!cursor.isAfterLast()) {
			CollectionImage collectionImage = new CollectionImage();
			// The integer _id is read as text, for example 7 becomes "7". The delete and update
			// methods later pass that string back as a bound argument.
			collectionImage.setImageId(cursor.getString(cursor
					.getColumnIndex(IMAGE_ID)));
			collectionImage.setImageSmallUrl(cursor.getString(cursor
							.getColumnIndex(IMAGE_SMALL_URL)));
			collectionImage.setImageBigUrl(cursor.getString(cursor
					.getColumnIndex(IMAGE_BIG_URL)));
			collectionImage.setImageUrl(cursor.getString(cursor
					.getColumnIndex(IMAGE_URL)));
			collectionImage.setImageIsUsing(cursor.getInt(cursor
					.getColumnIndex(IMAGE_IS_USING)));
			collectionImageList.add(collectionImage);
			// 将游标往下移,传回真假值
			cursor.moveToNext();
		}
		// close() here also releases the cursor opened above. This happens only after every row
		// has been copied into the list.
		close();
		return collectionImageList;
	}

	/**
	 * 主键删除
	 * 
	 * @param imageId
	 * @return 删除记录的行数
	 */
	public int deleteImageById(String imageId) {
		db = getWritableDatabase();
		String where = IMAGE_ID + "=?";
		String[] whereValues = { imageId };
		// Returns the number of rows removed, which is 0 when no _id matches.
		int result = db.delete(COLLECTION_IMAGE_TABLE, where, whereValues);
		close();
		return result;
	}

	/**
	 * The URL column has no unique constraint, so every row sharing this big URL is removed and
	 * the count can exceed 1.
	 */
	public int deleteImageByUrl(String imageBigUrl) {
		db = getWritableDatabase();
		String where = IMAGE_BIG_URL + "=?";
		String[] whereValues = { imageBigUrl };
		int result = db.delete(COLLECTION_IMAGE_TABLE, where, whereValues);
		close();
		return result;
	}

	/**
	 * 更新
	 * 
	 * @param collectionImage
	 * @return 被更新记录的行数
	 */
	public int updateImage(CollectionImage collectionImage) {
		db = getWritableDatabase();
		String where = IMAGE_ID + "=?";
		// A null imageId becomes the text "null", which matches no integer _id, so the update
		// changes nothing and returns 0.
		String[] whereValues = { String.valueOf(collectionImage.getImageId()) };
		ContentValues conv = new ContentValues();
		conv.put(IMAGE_SMALL_URL, collectionImage.getImageSmallUrl());
		conv.put(IMAGE_BIG_URL, collectionImage.getImageBigUrl());
		conv.put(IMAGE_URL, collectionImage.getImageUrl());
		// All four columns are overwritten, so any field left null on the bean clears its column.
		conv.put(IMAGE_IS_USING, collectionImage.getImageIsUsing());
		// 更新符合条件的记录数据
		int result = db.update(COLLECTION_IMAGE_TABLE, conv, where, whereValues);
		close();
		return result;
	}

	/**
	 * 关闭数据库
	 */
	@Override
	public void close() {
		// db is still null if close() runs before any data method has opened the database.
		if (db != null) {
			db.close();
		}
		if (cursor != null) {
			cursor.close();
		}
	}
}
