/*
 * Builds the smallest complete play list by nesting single items. One text item shown for 10
 * seconds goes in one positioned area with an opaque background, then one page, one time-planned
 * play plan and one play list. It then asks PlayListX9 to write that list to a file and prints the
 * returned code and message. Each level is built from a one-element list of the level below, so
 * that inner objects must exist before their container is constructed.
 */
package com.tellevan.x9;

import com.tellevan.playlist.AreaItem;
import com.tellevan.playlist.PageItem;
import com.tellevan.playlist.PlayItem;
import com.tellevan.playlist.PlayList;
import com.tellevan.playlist.PlayPlan;
import com.tellevan.playlist.entry.AreaPositon;
import com.tellevan.playlist.entry.Background;
import com.tellevan.playlist.entry.BaseColour;
import com.tellevan.playlist.entry.PlayTimeBase;
import com.tellevan.playlist.entry.TextBase;
import com.tellevan.playlist.entry.TimePlan;
import com.tellevan.playlist.x9.PlayListX9;
import com.tellevan.tools.RetrunData;

import java.util.ArrayList;
import java.util.List;

public class TestX9PlayList {
	public static void testX9PlayList(){
		TextBase textBase1 = new TextBase(0, "12131321312");//文本
		PlayTimeBase playTime1 = new PlayTimeBase(10000);//播放10秒 = 10 * 1000，毫秒
		PlayItem pItem1 = new PlayItem(1, "ite1", "111", textBase1, playTime1);
		List<PlayItem> playItemList = new ArrayList<PlayItem>();
		playItemList.add(pItem1);		
		
		AreaPositon areaPositon1 = new AreaPositon(0, 0, 240, 240, 1);//坐标信息
		AreaItem ai1 = new AreaItem("areaitem1", "areaitem1", areaPositon1, playItemList);//区域名称，播放列表
		Background background1 = new Background();
		background1.setTransparentFlag(0);//不透明
		BaseColour backColour1 = new BaseColour(127, 127, 127, 0, 0);
		background1.setBackColour(backColour1);
		ai1.setBackground(background1);//区域背景
		
		List<AreaItem> areaItemList = new ArrayList<AreaItem>();
		areaItemList.add(ai1);
		
		PageItem pi1 = new PageItem("pageitem1", "pageitem1", areaItemList);
		List<PageItem> pageItemList = new ArrayList<PageItem>();
		pageItemList.add(pi1);
		
		// The plan's numeric arguments are passed to TimePlan as they stand; their meaning is
		// defined by that class.
		TimePlan tp1 = new TimePlan(1, 127, Integer.MAX_VALUE, "2021-03-02", "2021-07-30", "00:00:00", "24:00:00");
		PlayPlan pp1 = new PlayPlan("playplan1", "playplan1", tp1, pageItemList);
		
		List<PlayPlan> playPlanList = new ArrayList<PlayPlan>();
		playPlanList.add(pp1);
		
		PlayList playList = new PlayList("playlist", "playlist", playPlanList);
		
		PlayListX9 x9PlayList = new PlayListX9();
		// The output path is an absolute Windows path, so this run writes only where that drive
		// and folder exist.
		RetrunData rd = x9PlayList.createXstudioPlayList("E:\\downtest\\bmp\\x9play.txt", playList);
		// The result is printed rather than checked, so a failed write does not stop the method.
		System.out.println("===" + rd.getCode());
		System.out.println("===" + rd.getMessage());
	}
}
