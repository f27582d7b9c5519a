/*
 * Gives RDApp one set of calls for paging, refreshing and handling the back key, whichever panel
 * the layout uses. Only dismissPagePopup has a default, and that default never takes the key.
 */
package com.brivirex.RD4;

/**
 * The control panel that RDApp drives: MainControlPanel, MixerTabsPanel or MixerTransportPanel,
 * by layout.
 */
public abstract class ControlPanelBase
{
    protected RDApp app;

    public abstract void setPage(int newPage);

    /** Returns true when the back key was taken to close a popup. */
    public boolean dismissPagePopup()
    {
        return false;
    }

    public abstract void refreshAll();

    public abstract void refreshInstruments();

    public abstract void refreshPlayState();

    public abstract void refreshTempoText();

    public abstract void updateDisplay();
}
