/*
 * Builds an A–Z grouped list of VideoCategory items from their pinyin initials. sortIndex must run
 * first, because it stores each item's initials on the item and returns those initials together
 * with one single-letter header per distinct first letter, all sorted. sortList turns that list
 * into rows, each header followed by its matching items. findLetterLocation then maps letters to
 * row positions for a side index.
 */
package com.quarivio.util;

import cn.teltaren.coolschool.model.VideoCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class LetterIndexer {
	public static String[] LETTER_INDEX = { "#", "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" };

	public static List<String> sortIndex(List<VideoCategory> data) {
		List<String> list;
		if (null != data) {
			list = new ArrayList<String>();
			for (VideoCategory lesson : data) {
				String pinyinName = PinYinUtils.getPinYinHeadChar(lesson
						.getName());
				list.add(pinyinName);
				lesson.setPinyinName(pinyinName);
			}
			TreeSet<String> set = new TreeSet<String>();
			for (String s : list) {
				set.add(s.substring(0, 1));
			}
			for (String letter : set) {
				list.add(letter);
			}
			// Heads "ZX", "AB" and "A" give [ZX, AB, A] plus the headers {A, Z}, which sort to [A,
			// A, AB, Z, ZX].
			Collections.sort(list);
		} else {
			list = new ArrayList<String>();
		}
		return list;
	}

	public static List<VideoCategory> sortList(List<String> allNames,
			List<VideoCategory> data) {
		List<VideoCategory> sortedList = new ArrayList<VideoCategory>();
		List<VideoCategory> others = new ArrayList<VideoCategory>();
		for (int i = 0; i < allNames.size(); i++) {
			String name = allNames.get(i);
			// allNames repeats shared initials; each name is handled once.
			if (i > 0 && name.equals(allNames.get(i - 1))) {
				continue;
			}
			// One-char entries are the headers; they add a header row, followed by the items
			// whose one-char name gives that same head.
			if (name.length() == 1) {
				sortedList.add(new VideoCategory(name));
			}
			for (int j = 0; j < data.size(); j++) {
				if (name.equals(data.get(j).getPinyinName())) {
					// Matches are copied into new objects, so the input items are not placed in
					// the result.
					VideoCategory lesson = new VideoCategory(data.get(j)
							.getUid(), data.get(j).getName(), data.get(j)
							.getVideoCount(), data.get(j).getKeyword(),
							data.get(j).getPinyinName());
					sortedList.add(lesson);
				}
			}
		}
		return sortedList;
	}

	public static HashMap<String, Integer> findLetterLocation(
			List<VideoCategory> lessons) {
		HashMap<String, Integer> selector = new HashMap<String, Integer>();
		for (int j = 0; j < LETTER_INDEX.length; j++) {
			for (int i = 0; i < lessons.size(); i++) {
				// A letter with no matching row is left out of the map, and when several rows
				// match, the last index wins.
				if (lessons.get(i).getName().equals(LETTER_INDEX[j])) {
					selector.put(LETTER_INDEX[j], i);
				}
			}
		}
		return selector;
	}
}
