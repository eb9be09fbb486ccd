package jalveno.assesment.main;

import com.bravimex.accl.bodykey.ui.setting.profile.MasterCode;

/**
 * The page a member without an active assessment lands on: the master code that gives access to
 * the assessment, entered and checked as in the profile's master code page.
 */
public class AssessmentMasterCodeActivity extends MasterCode {
}
