/*
 * Fills an instance summary panel with figures from a set of queries. Each call to add in
 * initialize names one query in the DbaInstanceViewerSql XML file and pairs its result keys with
 * the text properties of the injected labels. The data, temp and undo groups also have a
 * percentage label, and a listener turns each change to that label into a progress-bar fraction
 * through the matching redraw method. The PGA, SGA and SGA component groups feed labels only.
 * Every registration dereferences @FXML fields, so those fields must be injected before initialize
 * runs.
 */
package oracle.dbtools.raptor.dba.navigator.actions.dbagraphics;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

import oracle.javatools.util.ModelUtil;

/**
 * Hands each built query description to the inherited add, and otherwise only turns percentage
 * text into progress-bar values.
 */
public class DbaInstanceViewerController extends FxQueryController
{
  @FXML
  private Label DataPercentageUsed;
  @FXML
  private Label DataUsedMemory;
  @FXML
  private Label DataTotalMemory;
  /**
   * Set only by redrawDataComponents and never bound to a query key, so it follows
   * DataPercentageUsed through the listener.
   */
  @FXML
  private ProgressBar DataProgressBar;
  
  /**
   * Temp group, with the same layout as the data group and keys from TempFilesSize.
   */
  @FXML
  private Label TempPercentageUsed;
  @FXML
  private Label TempUsedMemory;
  @FXML
  private Label TempTotalMemory;
  @FXML
  private ProgressBar TempProgressBar;

  /**
   * Undo group, with the same layout and keys from UndoFilesSize.
   */
  @FXML
  private Label UndoPercentageUsed;
  @FXML
  private Label UndoUsedMemory;
  @FXML
  private Label UndoTotalMemory;
  @FXML
  private ProgressBar UndoProgressBar;
  
  /**
   * Both labels are bound to the single PgaSize query, and no progress bar is tied to them.
   */
  @FXML
  private Label PgaUsedMemory;
  @FXML
  private Label PgaTotalMemory;

  /**
   * Session used and session total are bound to two separate query ids, PgaSessionUsed and
   * PgaSessionTotal.
   */
  @FXML
  private Label PgaSessionUsedMemory;
  @FXML
  private Label PgaSessionTotalMemory;

  @FXML
  private Label PgaSqlWorkAreaUsedMemory;
  @FXML
  private Label PgaSqlWorkAreaTotalMemory;

  /**
   * SGA used and total also come from two separate queries, SgaUsedSize and SgaTotalSize.
   */
  @FXML
  private Label SgaUsedMemory;
  @FXML
  private Label SgaTotalMemory;

  /**
   * SGA component sizes, each fed by its own single-key query.
   */
  @FXML
  private Label SharedPoolSize;
  @FXML
  private Label RedoBufferSize;
  @FXML
  private Label FixedSgaSize;

  @FXML
  private Label JavaPoolSize;
  @FXML
  private Label StreamsPoolSize;
  @FXML
  private Label BufferCacheSize;
  @FXML
  private Label LargePoolSize;
  @FXML
  private Label DataDictionarySize;

  public DbaInstanceViewerController() {

  }

  /**
   * Registers sixteen queries in a fixed pattern: XML file, query id, this class's loader, then
   * one bind per result key. Only the data, temp and undo groups get listeners. After that, the
   * three bars are brought in line with the current label text.
   */
  public void initialize(URL url, ResourceBundle bundle) {
    add(FxObservableValueMapQueryInfoBuilder.create()
          .xmlFile(DbaInstanceViewerSql.XML_FILE)
          .queryId(DbaInstanceViewerSql.DataFilesSize.QRY_ID)
          .classLoader(getClass().getClassLoader())
          .bind(DbaInstanceViewerSql.DataFilesSize.TOTAL_MEMORY, DataTotalMemory.textProperty())
          .bind(DbaInstanceViewerSql.DataFilesSize.USED_MEMORY,DataUsedMemory.textProperty())
          .bind(DbaInstanceViewerSql.DataFilesSize.PERCENT_USED,DataPercentageUsed.textProperty())
          .build());
    // Attached after the data query is registered, and forwards each new percentage text to
    // redrawDataComponents so the bar follows the label.
    DataPercentageUsed.textProperty().addListener(new ChangeListener<String>(){
      @Override
      public void changed(final ObservableValue<? extends String> observable, String oldValue, String newValue) {
        assert null == observable || observable != null;
        assert null == oldValue || oldValue != null;
        assert null == newValue || newValue != null;

        redrawDataComponents(newValue);
      }
    });

    // Temp files query, bound the same way as the data query, with keys from TempFilesSize.
    add(FxObservableValueMapQueryInfoBuilder.create()
          .xmlFile(DbaInstanceViewerSql.XML_FILE)
          .queryId(DbaInstanceViewerSql.TempFilesSize.QRY_ID)
          .classLoader(getClass().getClassLoader())
          .bind(DbaInstanceViewerSql.TempFilesSize.TOTAL_MEMORY, TempTotalMemory.textProperty())
          .bind(DbaInstanceViewerSql.TempFilesSize.USED_MEMORY,TempUsedMemory.textProperty())
          .bind(DbaInstanceViewerSql.TempFilesSize.PERCENT_USED,TempPercentageUsed.textProperty())
          .build());
    TempPercentageUsed.textProperty().addListener(new ChangeListener<String>(){
      @Override
      public void changed(final ObservableValue<? extends String> observable, String oldValue, String newValue) {
        assert null == observable || observable != null;
        assert null == oldValue || oldValue != null;
        assert null == newValue || newValue != null;

        redrawTempComponents(newValue);
      }
    });

    // Undo files query, following the same three-key pattern.
    add(FxObservableValueMapQueryInfoBuilder.create()
          .xmlFile(DbaInstanceViewerSql.XML_FILE)
          .queryId(DbaInstanceViewerSql.UndoFilesSize.QRY_ID)
          .classLoader(getClass().getClassLoader())
          .bind(DbaInstanceViewerSql.UndoFilesSize.TOTAL_MEMORY, UndoTotalMemory.textProperty())
          .bind(DbaInstanceViewerSql.UndoFilesSize.USED_MEMORY,UndoUsedMemory.textProperty())
          .bind(DbaInstanceViewerSql.UndoFilesSize.PERCENT_USED,UndoPercentageUsed.textProperty())
          .build());
    UndoPercentageUsed.textProperty().addListener(new ChangeListener<String>(){
      @Override
      public void changed(final ObservableValue<? extends String> observable, String oldValue, String newValue) {
        assert null == observable || observable != null;
        assert null == oldValue || oldValue != null;
        assert null == newValue || newValue != null;

        redrawUndoComponents(newValue);
      }
    });

    // PGA overall query, with only total and used keys and no percentage.
    add(FxObservableValueMapQueryInfoBuilder.create()
          .xmlFile(DbaInstanceViewerSql.XML_FILE)
          .queryId(DbaInstanceViewerSql.PgaSize.QRY_ID)
          .classLoader(getClass().getClassLoader())
          .bind(DbaInstanceViewerSql.PgaSize.TOTAL_MEMORY, PgaTotalMemory.textProperty())
          .bind(DbaInstanceViewerSql.PgaSize.USED_MEMORY,PgaUsedMemory.textProperty())
          .build());

    // This query and the next each bind one key, splitting the session figures across two query
    // ids.
    add(FxObservableValueMapQueryInfoBuilder.create()
          .xmlFile(DbaInstanceViewerSql.XML_FILE)
          .queryId(DbaInstanceViewerSql.PgaSessionUsed.QRY_ID)
          .classLoader(getClass().getClassLoader())
          .bind(DbaInstanceViewerSql.PgaSessionUsed.USED_MEMORY,PgaSessionUsedMemory.textProperty())
          .build());

    add(FxObservableValueMapQueryInfoBuilder.create()
          .xmlFile(DbaInstanceViewerSql.XML_FILE)
          .queryId(DbaInstanceViewerSql.PgaSessionTotal.QRY_ID)
          .classLoader(getClass().getClassLoader())
          .bind(DbaInstanceViewerSql.PgaSessionTotal.TOTAL_MEMORY, PgaSessionTotalMemory.textProperty())
          .build());

    // The SQL work area query binds total and used in one query.
    add(FxObservableValueMapQueryInfoBuilder.create()
          .xmlFile(DbaInstanceViewerSql.XML_FILE)
          .queryId(DbaInstanceViewerSql.PgaSqlWorkArea.QRY_ID)
          .classLoader(getClass().getClassLoader())
          .bind(DbaInstanceViewerSql.PgaSqlWorkArea.TOTAL_MEMORY, PgaSqlWorkAreaTotalMemory.textProperty())
          .bind(DbaInstanceViewerSql.PgaSqlWorkArea.USED_MEMORY,PgaSqlWorkAreaUsedMemory.textProperty())
          .build());
    // SGA total and SGA used are registered as two separate one-key queries.
    add(FxObservableValueMapQueryInfoBuilder.create()
          .xmlFile(DbaInstanceViewerSql.XML_FILE)
          .queryId(DbaInstanceViewerSql.SgaTotalSize.QRY_ID)
          .classLoader(getClass().getClassLoader())
          .bind(DbaInstanceViewerSql.SgaTotalSize.TOTAL_MEMORY,SgaTotalMemory.textProperty())
          .build());
    add(FxObservableValueMapQueryInfoBuilder.create()
          .xmlFile(DbaInstanceViewerSql.XML_FILE)
          .queryId(DbaInstanceViewerSql.SgaUsedSize.QRY_ID)
          .classLoader(getClass().getClassLoader())
          .bind(DbaInstanceViewerSql.SgaUsedSize.USED_MEMORY,SgaUsedMemory.textProperty())
          .build());
    // The remaining queries each bind a single size key to one SGA component label.
    add(FxObservableValueMapQueryInfoBuilder.create()
          .xmlFile(DbaInstanceViewerSql.XML_FILE)
          .queryId(DbaInstanceViewerSql.SharedPool.QRY_ID)
          .classLoader(getClass().getClassLoader())
          .bind(DbaInstanceViewerSql.SharedPool.SHARED_POOL_SIZE,SharedPoolSize.textProperty())
          .build());
    add(FxObservableValueMapQueryInfoBuilder.create()
          .xmlFile(DbaInstanceViewerSql.XML_FILE)
          .queryId(DbaInstanceViewerSql.RedoBuffers.QRY_ID)
          .classLoader(getClass().getClassLoader())
          .bind(DbaInstanceViewerSql.RedoBuffers.REDO_BUFFER_SIZE,RedoBufferSize.textProperty())
          .build());
    add(FxObservableValueMapQueryInfoBuilder.create()
          .xmlFile(DbaInstanceViewerSql.XML_FILE)
          .queryId(DbaInstanceViewerSql.FixedSga.QRY_ID)
          .classLoader(getClass().getClassLoader())
          .bind(DbaInstanceViewerSql.FixedSga.FIXED_SGA_SIZE,FixedSgaSize.textProperty())
          .build());
    add(FxObservableValueMapQueryInfoBuilder.create()
          .xmlFile(DbaInstanceViewerSql.XML_FILE)
          .queryId(DbaInstanceViewerSql.JavaPool.QRY_ID)
          .classLoader(getClass().getClassLoader())
          .bind(DbaInstanceViewerSql.JavaPool.JAVA_POOL_SIZE,JavaPoolSize.textProperty())
          .build());
    add(FxObservableValueMapQueryInfoBuilder.create()
          .xmlFile(DbaInstanceViewerSql.XML_FILE)
          .queryId(DbaInstanceViewerSql.StreamsPool.QRY_ID)
          .classLoader(getClass().getClassLoader())
          .bind(DbaInstanceViewerSql.StreamsPool.STREAMS_POOL_SIZE,StreamsPoolSize.textProperty())
          .build());
    add(FxObservableValueMapQueryInfoBuilder.create()
          .xmlFile(DbaInstanceViewerSql.XML_FILE)
          .queryId(DbaInstanceViewerSql.BufferCache.QRY_ID)
          .classLoader(getClass().getClassLoader())
          .bind(DbaInstanceViewerSql.BufferCache.BUFFER_CACHE_SIZE,BufferCacheSize.textProperty())
          .build());
    add(FxObservableValueMapQueryInfoBuilder.create()
          .xmlFile(DbaInstanceViewerSql.XML_FILE)
          .queryId(DbaInstanceViewerSql.LargePool.QRY_ID)
          .classLoader(getClass().getClassLoader())
          .bind(DbaInstanceViewerSql.LargePool.LARGE_POOL_SIZE,LargePoolSize.textProperty())
          .build());
    add(FxObservableValueMapQueryInfoBuilder.create()
          .xmlFile(DbaInstanceViewerSql.XML_FILE)
          .queryId(DbaInstanceViewerSql.DataDictionary.QRY_ID)
          .classLoader(getClass().getClassLoader())
          .bind(DbaInstanceViewerSql.DataDictionary.DATA_DICTIONARY_SIZE,DataDictionarySize.textProperty())
          .build());
    // A ChangeListener fires only on later changes, so the bars are set once here from whatever
    // text the labels hold now; text with no length gives an empty bar.
    redrawDataComponents(DataPercentageUsed.getText());
    redrawTempComponents(TempPercentageUsed.getText());
    redrawUndoComponents(UndoPercentageUsed.getText());
  }

  /**
   * Turns text such as "42%" into 0.42 by dropping the last character, parsing the rest as an
   * Integer and dividing by 100. The text before that last character must be a whole number, or
   * the parse throws.
   */
  private void redrawDataComponents(String percentText) {
    if(ModelUtil.hasLength(percentText)) {
      DataProgressBar.setProgress(new Integer(percentText.substring(0,percentText.length()-1)).doubleValue()/100);
    } else {
      // Text with no length resets the bar to zero.
      DataProgressBar.setProgress(0);
    }
  }

  /**
   * Same conversion as for the data bar, applied to the temp bar; for example "7%" gives 0.07.
   */
  private void redrawTempComponents(String percentText) {
    if(ModelUtil.hasLength(percentText)) {
      TempProgressBar.setProgress(new Integer(percentText.substring(0,percentText.length()-1)).doubleValue()/100);
    } else {
      TempProgressBar.setProgress(0);
    }
  }

  /**
   * Same conversion again for the undo bar; for example "100%" gives 1.0, a full bar.
   */
  private void redrawUndoComponents(String percentText) {
    if(ModelUtil.hasLength(percentText)) {
      UndoProgressBar.setProgress(new Integer(percentText.substring(0,percentText.length()-1)).doubleValue()/100);
    } else {
      UndoProgressBar.setProgress(0);
    }
  }
}
