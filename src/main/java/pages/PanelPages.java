package pages;

/** The sub-pages of a personal-centre panel; no panel has any yet. */
public class PanelPages {
}
