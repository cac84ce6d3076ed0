package cn.oblarex.portol;

/**
 * Base of the plain screens: the common activity without a side menu.
 */
public class GenericBaseActivity extends PortolBaseActivity {
}
