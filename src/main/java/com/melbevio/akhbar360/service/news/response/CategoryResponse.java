/*
 * Holds the category tree sent by the server, plus the flat channel list from the same JSON.
 * parseResponse lets Gson fill the public fields, then prepareDataStructure links each subcategory
 * to its parent and sorts each channel into its categories. The object can also travel in a
 * Parcel, which carries only the top-level categories; the channel list and the index maps are not
 * written.
 */
package com.melbevio.akhbar360.service.news.response;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.melbevio.akhbar360.model.news.Category;
import com.melbevio.akhbar360.model.news.Channel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CategoryResponse extends BaseResponse implements Parcelable,
		Serializable {

	public static final long serialVersionUID = 1L;

	/**
	 * Parcelable needs this to rebuild instances and arrays from a Parcel.
	 */
	public static final Creator CREATOR = new Creator() {

		@Override
		public CategoryResponse[] newArray(int size) {
			return new CategoryResponse[size];
		}

		@Override
		public CategoryResponse createFromParcel(Parcel source) {
			return new CategoryResponse(source);
		}
	};

	/**
	 * Only Categories is restored here. Channels stays null and the maps start empty, so the
	 * indexes are not rebuilt for a parcelled copy.
	 */
	public CategoryResponse(Parcel source) {
		super();
		Categories = new ArrayList<Category>();
		for (Parcelable parcelable : source
				.readParcelableArray(Category.class.getClassLoader())) {
			Categories.add((Category) parcelable);
		}

	}

	public CategoryResponse() {
	}

	public String TimeStamp;
	/**
	 * Flat channel list from the JSON. prepareDataStructure adds each channel to the Channels
	 * lists of the categories it names.
	 */
	public ArrayList<Channel> Channels;
	public ArrayList<Category> Categories;
	/**
	 * Every subcategory in tree order. indexOf on this list finds the shared subcategory object
	 * for a category that a channel names.
	 */
	public ArrayList<Category> subCategories = new ArrayList<Category>();
	/**
	 * Maps each subcategory to its top-level parent.
	 */
	public HashMap<Category, Category> subCategoryOfCategory = new HashMap<Category, Category>();

	/**
	 * prepareDataStructure only puts an empty list here for each top-level category.
	 */
	public HashMap<Category, ArrayList<Channel>> channelsOfCategory = new HashMap<Category, ArrayList<Channel>>();

	public ArrayList<Category> getCategories() {
		return Categories;
	}

	public void setCategories(ArrayList<Category> categories) {
		Categories = categories;
	}

	@Override
	public int getSize() {
		return Categories.size();
	}

	public Object getItem(int index) {
		return Categories.get(index);
	}

	@Override
	public String getName(Context context) {
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Parcelable[] allCats = new Parcelable[this.Categories.size()];

		// writeParcelableArray takes an array, so the list is copied element by element.
		for (int i = 0; i < Categories.size(); i++) {
			allCats[i] = Categories.get(i);
		}

		dest.writeParcelableArray(allCats, 0);

	}

	@Override
	public BaseResponse parseResponse(String jsonString) {
		CategoryResponse rsp = new Gson().fromJson(jsonString,
				CategoryResponse.class);
		// The links and channel lists must be built after Gson fills the fields, because they
		// depend on Categories and Channels.
		rsp.prepareDataStructure();
		return rsp;

	}

	/**
	 * The first pass indexes the subcategories and empties the channel lists. The second pass adds
	 * each channel to the subcategory it names and, once, to that subcategory's parent. An unknown
	 * category makes get(-1) throw, and the catch skips only that pairing.
	 */
	public void prepareDataStructure() {
		try {
			for (Category category : Categories) {

				try {
					for (Category subCategory : category.SubCategories) {

						subCategories.add(subCategory);
						subCategoryOfCategory.put(subCategory, category);
						subCategory.Channels = new ArrayList<Channel>();
						subCategory.parent = category;
						// The parent list is reset only inside this loop, so a parent with no
						// subcategories keeps whatever channel list Gson set.
						category.Channels = new ArrayList<Channel>();
					}
					channelsOfCategory.put(category, new ArrayList<Channel>());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			for (Channel channel : Channels) {
				try {
					for (Category channelPrimaryCategory : channel.Categories) {
						try {

							// indexOf uses Category.equals. A category not in the tree gives -1,
							// and get(-1) throws.
							Category subCatItem = subCategories.get(subCategories
									.indexOf(channelPrimaryCategory));

							subCatItem.Channels.add(channel);
							// For example, a channel listed under two subcategories of one parent
							// joins both subcategory lists but the parent's list only once.
							if (!subCatItem.parent.Channels.contains(channel))
								subCatItem.parent.Channels.add(channel);

						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Only the top-level lists are sorted here; the subcategory lists keep their insertion
			// order.
			for (Category category : Categories) {
				Collections.sort(category.Channels);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
