/*
 * Describes one pager page by its title and a fragment type that the pager adapter matches against
 * HOME, BOUSAI or SNS.
 */
package jp.ne.gallenor.bousai.bousaiapp.models.pagers;

public class PageItem {
    public static final int HOME = 0;
    public static final int BOUSAI = 1;
    public static final int SNS = 2;

    public String title;
    public int fragmentType;

    public PageItem(String title, int fragmentType) {
        this.title = title;
        this.fragmentType = fragmentType;
    }
}
