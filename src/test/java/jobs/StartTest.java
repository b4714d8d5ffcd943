package jobs;

import background.SettingsManager;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {
    @Test
    public void firstRunShowsLatestGroupedByDate() {
        start("GMT");
        assertTrue(SettingsManager.getInstance().getFirstInitialisationCompleted());
        assertTrue(texts().toString(), texts().contains("Nordhaven storage sites reach 94% ahead of cold snap"));
    }
}
