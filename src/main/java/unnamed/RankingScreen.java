/*
 * Category browser over the static allRanks, a list of AppInfo entries linked into a tree through
 * parentId; this class only reads that list. The screen starts with the entries whose parentId is
 * "-1". Choosing an entry that has children replaces the list with those children. Choosing a leaf
 * opens a ranking: appId "0" goes to RankScreen (pendingValue 12), and any other id goes to
 * SinglePageRankScreen (pendingValue 11) once that screen's static fields are set. onBack always
 * sets pendingValue 0 rather than stepping back up the tree.
 */
package unnamed;

import java.util.Vector;

public final class RankingScreen extends BaseScreen
{

    private ListWidget listView;
    public static Vector allRanks = null;
    private Vector filteredRanks;

    public RankingScreen()
    {
        title = "\u6392\u884C";
        screenType = 2;
        try
        {
            // The load is tried twice; a second failure is only printed, and allRanks is left as
            // the load left it.
            GameState.loadLeaderboardTypes();
        }
        catch (Exception e)
        {
            try
            {
                GameState.loadLeaderboardTypes();
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
        if(allRanks!=null){
         // The top level is every entry whose parentId is "-1".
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
        listView.setWidth(screenWidth);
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
            // Horizontal padding scales with screen width; for example, 240 pixels gives 6.
            tf.paddingX = (byte) (screenWidth / 40);
            tf.itemSpacing = 3;
            tf.paddingY = 3;
            tf.font = Fonts.listFont;
            tf.wrap = false;
            item.layoutText(tf);
            // The name label is registered in items, so each row has one selectable entry at index
            // 0, which onCommand requires.
            tf.addLabel(re.appName, 0x59a9de).font = Fonts.listFont;
            tf.items.addElement(tf.children.lastElement());
            item.layoutText(tf);
            listView.addItem(item);
            item.layoutText(tf);
        } 

    }

    /**
     * A linear scan that keeps, in allRanks order, the entries whose parentId equals channel.
     * allRanks and every parentId must be non-null.
     */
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
        // allRanks is null when loading failed, and in that case listView was never built.
        if(allRanks == null)return;
        listView.update();
    }

    public final void onCommand(Object o, int arg)
    {
        super.onCommand(o, arg);
        TextItem l;
        if (o == listView && (l = listView.currentItem()) instanceof TextAreaListItem)
        {
            TextAreaListItem li;
            if ((li = (TextAreaListItem)l).content.selectedIndex != 0)
            {
                return;
            }
            AppInfo re;
            // The children of the chosen entry are those whose parentId equals its appId; an empty
            // result means the entry is a leaf.
            Vector filtered = filterRanks((re = (AppInfo)filteredRanks.elementAt(listView.selectedIndex)).appId);
            if(filtered.size() == 0)
            {
            	if(re.appId.equals("0"))
            		{
            			RankScreen.title = re.appName;
            			// Clears RankScreen's static overall list before it opens for this
            			// category. overallPage is left as it was, so RankScreen requests the page
            			// last shown.
            			RankScreen.overallRanks = null;
            			RankScreen.rankType = re.appId;
            			GameState.instance.pendingValue = 12;
            		}
            		else
            		{
            			SinglePageRankScreen.rankNote = re.appChannel;
            			SinglePageRankScreen.rankId = re.appId;
            			SinglePageRankScreen.rankName = re.appName;
            			GameState.instance.pendingValue = 11;
            		}
            } else
            {
                // Drilling down replaces filteredRanks with the children and builds a new focused
                // list; the previous level is not kept.
                filteredRanks = filtered;
                components.removeElement(listView);
                buildListView();
                listView.selectable = true;
                listView.show();
                addComponent(listView);
            }
        }
    }

    public final void onBack()
    {
        GameState.instance.pendingValue = 0;
    }

}
