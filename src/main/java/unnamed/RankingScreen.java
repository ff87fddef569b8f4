package unnamed;

import java.util.Vector;

public final class RankingScreen extends BaseScreen
{

    private Component listView;
    public static Vector allRanks = null;
    private Vector filteredRanks;

    /**
     * Tries the category load twice; if both fail and allRanks stays null, no list is built and
     * update returns early.
     */
    public RankingScreen()
    {
        screenTitle = "\u6392\u884C";
        layoutMode = 2;
        try
        {
            AppController.loadRankCategories();
        }
        catch (Exception e)
        {
            try
            {
                AppController.loadRankCategories();
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
        if(allRanks!=null){
         // "-1" is the parent id of the top-level categories.
         filteredRanks = filterRanks("-1");   
        }
        if(allRanks!=null){
        buildListView();
        addComponent(listView);
        listView.selectable = true;
        listView.select(0);
        }
    }

    private void buildListView()
    {
        listView = new ListWidget();
        listView.setItemWidth(screenWidth);
        listView.scrollable = false;
        listView.setBounds(contentX, contentY, contentWidth, contentHeight);
        int count = filteredRanks.size();
        for(int i = 0; i < count; i++)
        {
            AppInfo re = (AppInfo)filteredRanks.elementAt(i);
            TextAreaListItem item = new TextAreaListItem();
            item.width = listView.width;
            FormItem tf = new FormItem();
            tf.lineSpacing = 10;
            tf.paddingX = (byte) (screenWidth / 40);
            tf.margin = 3;
            tf.paddingY = 3;
            tf.font = Fonts.listFont;
            tf.wrap = false;
            item.layoutText(tf);
            tf.addLabel(re.appName, 0x59a9de).font = Fonts.listFont;
            tf.lines.addElement(tf.items.lastElement());
            item.layoutText(tf);
            listView.addItem(item);
            item.layoutText(tf);
        } 

    }

    private static Vector filterRanks(String channel)
    {
        Vector v = new Vector();
        int count = allRanks.size();
        for(int i = 0; i < count; i++)
        {
            AppInfo re;
            if ((re = (AppInfo)allRanks.elementAt(i)).parentId.equals(channel))
            {
                v.addElement(re);
            }
        } 

        return v;
    }

    public final void update()
    {
        super.update();
        if(allRanks == null)return;
        listView.update();
    }

    public final void onCommand(Object o, int arg)
    {
        super.onCommand(o, arg);
        Label l;
        if (o == listView && (l = listView.getSelectedItem()) instanceof TextAreaListItem)
        {
            TextAreaListItem li;
            if ((li = (TextAreaListItem)l).content.selectedIndex != 0)
            {
                return;
            }
            AppInfo re;
            // Categories that have children open a sub-list in place. Leaf categories open a rank
            // screen, and id "0" opens the tabbed overall/friends screen.
            Vector filtered = filterRanks((re = (AppInfo)filteredRanks.elementAt(listView.selectedIndex)).appId);
            if(filtered.size() == 0)
            {
            	if(re.appId.equals("0"))
            		{
            			RankScreen.title = re.appName;
            			RankScreen.overallRanks = null;
            			RankScreen.rankType = re.appId;
            			AppController.instance.nextScreen = 12;
            		}
            		else
            		{
            			SinglePageRankScreen.rankNote = re.appChannel;
            			SinglePageRankScreen.rankId = re.appId;
            			SinglePageRankScreen.rankName = re.appName;
            			AppController.instance.nextScreen = 11;
            		}
            } else
            {
                filteredRanks = filtered;
                screenList.removeElement(listView);
                buildListView();
                listView.selectable = true;
                listView.refresh();
                addComponent(listView);
            }
        }
    }

    public final void goBack()
    {
        AppController.instance.nextScreen = 0;
    }

}
