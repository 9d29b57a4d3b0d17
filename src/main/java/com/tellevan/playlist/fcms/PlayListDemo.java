/*
 * Builds sample play lists in memory and passes them to PlayListFcms, printing the returned code
 * and message. testFcmsPlay builds one page with two areas and writes it through
 * createFcmsPlayList. testScenesPlayList builds three pages and writes them through
 * createScenesPlayList. Both build bottom-up: content objects first, then play items, then areas,
 * then pages. Play items, lists and areas are shared by reference rather than copied, so changing
 * one shared object changes every place that uses it.
 */
package com.tellevan.playlist.fcms;

import com.tellevan.playlist.AreaItem;
import com.tellevan.playlist.PageItem;
import com.tellevan.playlist.PlayItem;
import com.tellevan.playlist.entry.Animation;
import com.tellevan.playlist.entry.AreaPositon;
import com.tellevan.playlist.entry.Background;
import com.tellevan.playlist.entry.BaseColour;
import com.tellevan.playlist.entry.PictureBase;
import com.tellevan.playlist.entry.PlayTimeBase;
import com.tellevan.playlist.entry.TextBase;
import com.tellevan.tools.RetrunData;

import java.util.ArrayList;
import java.util.List;

public class PlayListDemo {

    /**
     * One Animation instance is attached to both play items, so changing it later would affect the
     * text and the picture alike.
     */
    public static void testFcmsPlay(){
        Animation animation = new Animation();
        animation.setInAnimation(3);
        animation.setInAnimationSpeed(20);
        // The text is given inline rather than by file path. Font size, name, spacing and colour
        // are then set through setters on the same object.
        TextBase textBase = new TextBase(0,"你好！FCMS ====测试");
        textBase.setFontSize("16,16");
        textBase.setFontName("f");
        textBase.setWordSpace(8);
        textBase.setLineSpace(8);
        BaseColour fontColour = new BaseColour(255,0,0,0,0);
        textBase.setFontColour(fontColour);

        // Each PlayItem takes its own PlayTimeBase, so the text item and the picture item can have
        // different play times.
        PlayTimeBase textPlayTime = new PlayTimeBase(10000);
        PlayItem textPlayItem = new PlayItem(1, "test", "31332", textBase,textPlayTime);
        textPlayItem.setAnimation(animation);
        textPlayItem.setX(10);
        textPlayItem.setY(10);

        PlayTimeBase pictPlayTime = new PlayTimeBase(30000);
        PictureBase pictureBase = new PictureBase(0,"r64.bmp");
        PlayItem picturePlayItem = new PlayItem(2,"picture","1321321",pictureBase,pictPlayTime);
        picturePlayItem.setAnimation(animation);
        // The list keeps insertion order, so the text item comes before the picture item in every
        // area that uses this list.
        List<PlayItem> playItemList = new ArrayList<>();
        playItemList.add(textPlayItem);
        playItemList.add(picturePlayItem);

        Background background = new Background();
        BaseColour backColour = new BaseColour(0,0,0,0,0);
        background.setBackColour(backColour);
        // The second area below differs from this one only in its second argument. It shows the
        // same item list, but it gets no background.
        AreaPositon areaPositon = new AreaPositon(0,0,192,384,0);
        AreaItem areaItem = new AreaItem("1213221","321321",areaPositon,playItemList);
        areaItem.setBackground(background);

        AreaPositon areaPositon1 = new AreaPositon(0,192,192,384,0);
        // Both areas receive the same playItemList object and the same two id strings. Only their
        // positions set them apart.
        AreaItem areaItem1 = new AreaItem("1213221","321321",areaPositon1,playItemList);
        List<AreaItem> areaItemList = new ArrayList<>();
        areaItemList.add(areaItem);
        areaItemList.add(areaItem1);
        PageItem pageItem = new PageItem("121321","nasfafafa",areaItemList);

        PlayListFcms plf = new PlayListFcms();
        // The output path is hard-coded. The result is only printed, so a failure shows up only as
        // a non-zero code and its message on the console.
        RetrunData rd = plf.createFcmsPlayList("E:\\downtest\\bmp\\play.lst",pageItem);
        System.out.println("===="+rd.getCode());
        System.out.println("===="+rd.getMessage());
    }

    /**
     * Three pages built from four areas; areaItem2 appears on both the first and second page, and
     * playItemList3 is shared by areaItem2 and areaItem4.
     * @param fileName play.json 存放路径
     */
    public static void testScenesPlayList(String fileName){
        // The Animation, Background and PlayTimeBase created here are shared by every play item
        // and area in this method.
        Animation animation = new Animation();
        animation.setInAnimation(0);
        animation.setInAnimationSpeed(20);

        Background background = new Background();
        BaseColour backColour = new BaseColour(0,0,0,0,0);
        background.setBackColour(backColour);

        PlayTimeBase playTime = new PlayTimeBase(5000);

        // This text is passed as a single string with no font, size or colour setters. textBase2
        // below sets those through setters instead.
        TextBase textBase1 = new TextBase(2,"%C[50,10]%f[hzk1616s]%c[0,0,255,0,0]你好！FCMS 测试");
        textBase1.setWordSpace(8);
        textBase1.setLineSpace(8);
        PlayItem textPlayItem1 = new PlayItem(1, "text1", "text1", textBase1,playTime);
        textPlayItem1.setAnimation(animation);


        TextBase textBase2= new TextBase(0,"多场景测试：第二场景文字测试");
        textBase2.setWordSpace(8);
        textBase2.setLineSpace(8);
        textBase2.setFontSize("16,16");
        textBase2.setFontName("GB2312.ttf");

        BaseColour fontColour2 = new BaseColour(0,255,0,0,0);
        textBase2.setFontColour(fontColour2);
        PlayItem textPlayItem2 = new PlayItem(1, "text2", "text2", textBase2,playTime);
        textPlayItem2.setAnimation(animation);


        PictureBase pictureBase = new PictureBase(0,"r64.bmp");
        PlayItem picturePlayItem = new PlayItem(2,"picture","picture",pictureBase,playTime);
        picturePlayItem.setAnimation(animation);

        // Each list holds one item. playItemList2 is used only by areaItem3, and playItemList3 is
        // used by two areas.
        List<PlayItem> playItemList1 = new ArrayList<>();
        playItemList1.add(textPlayItem1);

        List<PlayItem> playItemList2 = new ArrayList<>();
        playItemList2.add(textPlayItem2);

        List<PlayItem> playItemList3 = new ArrayList<>();
        playItemList3.add(picturePlayItem);

        AreaPositon areaPositon1 = new AreaPositon(0,0,192,512,0);
        AreaItem areaItem1 = new AreaItem("areaItem1","areaItem1",areaPositon1,playItemList1);
        areaItem1.setBackground(background);

        AreaPositon areaPositon2 = new AreaPositon(0,192,192,512,0);
        AreaItem areaItem2 = new AreaItem("areaItem2","areaItem2",areaPositon2,playItemList3);
        areaItem2.setBackground(background);

        AreaPositon areaPositon3 = new AreaPositon(0,0,192,512,0);
        AreaItem areaItem3 = new AreaItem("areaItem3","areaItem3",areaPositon3,playItemList2);
        areaItem3.setBackground(background);

        // areaItem4 is the only area on the third page.
        AreaPositon areaPositon4 = new AreaPositon(0,0,384,512,0);
        AreaItem areaItem4 = new AreaItem("areaItem4","areaItem4",areaPositon4,playItemList3);
        areaItem4.setBackground(background);

        List<AreaItem> areaItemList1 = new ArrayList<>();
        areaItemList1.add(areaItem1);
        areaItemList1.add(areaItem2);
        PageItem pageItem1 = new PageItem("pageItem1","pageItem1",areaItemList1);

        List<AreaItem> areaItemList2 = new ArrayList<>();
        areaItemList2.add(areaItem3);
        areaItemList2.add(areaItem2);
        PageItem pageItem2 = new PageItem("pageItem2","pageItem2",areaItemList2);

        List<AreaItem> areaItemList3 = new ArrayList<>();
        areaItemList3.add(areaItem4);
        PageItem pageItem3 = new PageItem("pageItem3","pageItem3",areaItemList3);

        // Pages are added in order, and createScenesPlayList receives them in that order.
        List<PageItem> piList = new ArrayList<>();
        piList.add(pageItem1);
        piList.add(pageItem2);
        piList.add(pageItem3);
        PlayListFcms plf = new PlayListFcms();
        // The output path comes from the caller, unlike testFcmsPlay. The code and message are
        // only printed.
        RetrunData rd = plf.createScenesPlayList(fileName,piList);
        System.out.println("===="+rd.getCode());
        System.out.println("===="+rd.getMessage());
    }

}
