package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class StartTest {
    @Test
    public void theMidletStartsOnTheStartMenu() throws Exception {
        GameScreen menu = Phone.waitFor(109);
        ContainerWidget rows = (ContainerWidget) menu.getWidget(109002);
        // Without a saved login the guest trial heads the menu, then the seven fixed entries.
        assertEquals("游客试玩", ((Label) rows.getCell(1)).getText());
        assertEquals("退出游戏", ((Label) rows.getCell(22)).getText());
    }
}
