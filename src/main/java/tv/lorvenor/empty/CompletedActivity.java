package tv.lorvenor.empty;

import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity;

/**
 * Adds nothing to LorvenorBaseActivity; all behaviour comes from it.
 */
public class CompletedActivity extends LorvenorBaseActivity {
}
