package oracle.dbtools.raptor.dba.navigator.actions.backupactionjobs;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * The New Selection Control is used like a combo box but has some extra functionality. It has a listener as a 
 * property that allows it to add entries in the combo box. The button's name is based off of the combo 
 * boxes name passed into it with "_Button" appended onto the end. 
 */
public class NewSelectionControl extends ActionControl
{
  /**
   * This supplies the button text and, on each click, the item to add. A null item means nothing
   * is added.
   */
  public static interface NewListener
  {
    public String getButtonLabel();
    public String getNewComboItem();
  }

  //Combo box for selection.
  private JComboBox _combo;

  //A new button.
  private JButton _button;

  //Panel to contain our components
  private JPanel _panel;

  public NewSelectionControl(String name, String label, String[] comboChoices, final NewListener nl)
  {
    super(name, label);

    _combo = new JComboBox<String>(comboChoices);
    _combo.setName(name);
    _combo.getEditor().getEditorComponent().setName(name + "_Editor");
    // The initial selection is made before the action listener is attached, so it fires no
    // property change.
    reset();
    
    _combo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        firePropertyChangeListeners();
      }
    });
    
    //Set up the button to call the action listener when it is pressed
    _button = new JButton(nl.getButtonLabel());
    
    _button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev)
      {
        onAddComboItem(nl);
      }
    });
    
    //This button's name is determined implicitly.
    _button.setName(name + "_Button");

    //Set up the panel
    _panel = new JPanel(new GridBagLayout());
    _panel.add(_combo, 
               new GridBagConstraints(0, 0, 1, 1, 1, 0, 
               GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
               new Insets(0, 0, 0, 5), 0, 0));
    _panel.add(_button, 
               new GridBagConstraints(1, 0, 1, 1, 0, 0, 
               GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
               new Insets(0, 0, 0, 0), 0, 0));
  }

  public Value getValue()
  {
    Value v = new Value();
    // This reads the model's selected item, so an empty combo yields a null value.
    Object selected = _combo.getModel().getSelectedItem();
    v.set(selected != null ? selected.toString() : null);
    return v;
  }

  public Component getUI()
  {
    return _panel;
  }

  public void set(String value)
  {
    _combo.setSelectedItem(value);
  }

  public void reset()
  {
    if(_combo.getItemCount() > 0)
      _combo.setSelectedIndex(0);
  }
  
  public int getNumSelections()
  {
    return _combo.getItemCount();
  }
  
  /**
   * A null value selects the first entry. An empty list leaves nothing selected.
   */
  public void reset(String value)
  {
    if(value != null)
      _combo.setSelectedItem(value);
    else if(_combo.getItemCount() > 0)
      _combo.setSelectedIndex(0);
  }
  
  public void reset(String[] comboChoices)
  {
    reset(comboChoices, null);
  }
  
  public void reset(String[] comboChoices, String value)
  {
    _combo.removeAllItems();
    
    for(String c: comboChoices)
    {
      _combo.addItem(c);
    }
    
    reset(value);
  }

  // Enable/disable the inner components.
  public void enableUI(boolean enabled)
  {
    _combo.setEnabled(enabled);
    _button.setEnabled(enabled);
  }

  public boolean isUIEnabled()
  {
    return _combo.isEnabled();
  }
  
  // Enable/disable the combo box only.
  public void setEditable(boolean enabled)
  {
    // Only the combo is switched, and the New button keeps its current state.
    _combo.setEnabled(enabled);
  }
  
  public void enableEditBox()
  {
    _combo.setEditable(true);
  }

  // Action listener for New button
  private void onAddComboItem(final NewListener nl)
  {
    String newItem = nl.getNewComboItem();

    if(newItem != null)
    {
      // Duplicates are not checked. Selecting the new item fires the property change listeners.
      _combo.addItem(newItem);
      _combo.setSelectedItem(newItem);
    }
  }
}
