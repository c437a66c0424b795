/*
 * Lays out a sharded database topology as a grid of panels, with one column per region, one row
 * per space, and a top row for directors. When the monitored item finishes updating, update()
 * reads its rows, builds sorted region and space indexes, and fills the grid's column and row
 * headers from the header templates. It then buckets the rows by cell and builds one GridPane per
 * cell. The base class gets each cell through createCellPanel. Director cells list director
 * panels, and shard cells list shard panels split by group, wrapping after wrapAround cells when
 * that value is positive.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.shardconsole;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;

import oracle.dbtools.raptor.metrics.control.GridViewControl;
import oracle.dbtools.raptor.metrics.facet.AbstractGridViewMonitor;
import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.PanelTemplate;

public class ShardMonitor extends AbstractGridViewMonitor {
	
	/**
	 * Hooks into the base monitor's lifecycle so the grid is rebuilt each time the item's data
	 * refreshes.
	 */
	protected class Listener extends AbstractGridViewMonitor.Listener {
		
		protected Listener() {
			super(ShardMonitor.this);
		}
		
		@Override
		public void onOpen(Context context) {
			super.onOpen(context);
			// The listener fires when the updating flag changes. The grid is rebuilt only when
			// that flag turns false, meaning a refresh has finished, and only while the context
			// has data streaming enabled.
			ShardMonitor.this.getItem().updatingProperty().addListener((value, oldValue, newValue) -> {
				if (context.isDataStreamEnabled() && !newValue) {
					ShardMonitor.this.update();
				}
			});
		}
	}
	
	public ShardMonitor() {
		// Registers the listener with the base class so that onOpen runs and attaches the update
		// trigger.
		init(new ShardMonitor.Listener());
	}
	
	// cellPanelTemplate
	
	private final ObjectProperty<PanelTemplate<Region>> shardCellPanelTemplateProperty = new SimpleObjectProperty<>(this, "shardCellPanelTemplate");
	/**
	 * Each template property is read during update() to create panels, so it must be set before
	 * data arrives.
	 */
	private final ObjectProperty<PanelTemplate<Region>> directorCellPanelTemplateProperty = new SimpleObjectProperty<>(this, "directorCellPanelTemplate");
	
	public PanelTemplate<Region> getShardCellPanelTemplate() {
		return shardCellPanelTemplateProperty.get();
	}
	
	public void setShardCellPanelTemplate(PanelTemplate<Region> panelTemplate) {
		shardCellPanelTemplateProperty.set(panelTemplate);
	}
	
	public ObjectProperty<PanelTemplate<Region>> shardCellPanelTemplateProperty() {
		return shardCellPanelTemplateProperty;
	}
	
	public PanelTemplate<Region> getDirectorCellPanelTemplate() {
		return directorCellPanelTemplateProperty.get();
	}
	
	public void setDirectorCellPanelTemplate(PanelTemplate<Region> panelTemplate) {
		directorCellPanelTemplateProperty.set(panelTemplate);
	}
	
	public ObjectProperty<PanelTemplate<Region>> directorCellPanelTemplateProperty() {
		return directorCellPanelTemplateProperty;
	}
	
	// groupHeaderPanelTemplate
	
	private final ObjectProperty<PanelTemplate<Region>> groupHeaderPanelTemplateProperty = new SimpleObjectProperty<>(this, "groupLabelPanelTemplate");
	
	public PanelTemplate<Region> getGroupHeaderPanelTemplate() {
		return groupHeaderPanelTemplateProperty.get();
	}
	
	public void setGroupHeaderPanelTemplate(PanelTemplate<Region> panelTemplate) {
		groupHeaderPanelTemplateProperty.set(panelTemplate);
	}
	
	public ObjectProperty<PanelTemplate<Region>> groupHeaderPanelTemplateProperty() {
		return groupHeaderPanelTemplateProperty;
	}
	
	// spaceHeaderPanelTemplate
	
	private final ObjectProperty<PanelTemplate<Region>> spaceHeaderPanelTemplateProperty = new SimpleObjectProperty<>(this, "spaceLabelPanelTemplate");
	
	public PanelTemplate<Region> getSpaceHeaderPanelTemplate() {
		return spaceHeaderPanelTemplateProperty.get();
	}
	
	public void setSpaceHeaderPanelTemplate(PanelTemplate<Region> panelTemplate) {
		spaceHeaderPanelTemplateProperty.set(panelTemplate);
	}
	
	public ObjectProperty<PanelTemplate<Region>> spaceHeaderPanelTemplateProperty() {
		return spaceHeaderPanelTemplateProperty;
	}
	
	// regionHeaderPanelTemplate
	
	private final ObjectProperty<PanelTemplate<Region>> regionHeaderPanelTemplateProperty = new SimpleObjectProperty<>(this, "regionLabelPanelTemplate");
	
	public PanelTemplate<Region> getRegionHeaderPanelTemplate() {
		return regionHeaderPanelTemplateProperty.get();
	}
	
	public void setRegionHeaderPanelTemplate(PanelTemplate<Region> panelTemplate) {
		regionHeaderPanelTemplateProperty.set(panelTemplate);
	}
	
	public ObjectProperty<PanelTemplate<Region>> regionHeaderPanelTemplateProperty() {
		return regionHeaderPanelTemplateProperty;
	}
	
	// directorHeaderPanelTemplate
	
	private final ObjectProperty<PanelTemplate<Region>> directorHeaderPanelTemplateProperty = new SimpleObjectProperty<>(this, "regionLabelPanelTemplate");
	
	public PanelTemplate<Region> getDirectorHeaderPanelTemplate() {
		return directorHeaderPanelTemplateProperty.get();
	}
	
	public void setDirectorHeaderPanelTemplate(PanelTemplate<Region> panelTemplate) {
		directorHeaderPanelTemplateProperty.set(panelTemplate);
	}
	
	public ObjectProperty<PanelTemplate<Region>> directorHeaderPanelTemplateProperty() {
		return directorHeaderPanelTemplateProperty;
	}
	
	// wrapAround (number of cells per line before wrapping cell content; 0 means no wrapping)
	
	private final IntegerProperty wrapAroundProperty = new SimpleIntegerProperty(this, "wrapAround", 0);
	
	public int getWrapAround() {
		return wrapAroundProperty.get();
	}
	
	public void setWrapAround(int wrapAround) {
		wrapAroundProperty.set(wrapAround);
	}
	
	public IntegerProperty wrapAroundProperty() {
		return wrapAroundProperty;
	}
	
	// Zoom Functions
	
	public void zoomIn() {
		// Dividing by 0.8 multiplies the scale by 1.25, so 1.0 becomes 1.25, and a later zoomOut
		// brings it back to 1.0. The change is queued on the JavaFX application thread, so these
		// methods can be called from any thread.
		Platform.runLater(()->{
			GridViewControl gridView = getGridView();
			gridView.setScale(gridView.getScale() / 0.8);
		});
	}
	
	public void zoomOut() {
		Platform.runLater(()->{
			GridViewControl gridView = getGridView();
			gridView.setScale(gridView.getScale() * 0.8);
		});
	}
	
	public void zoomActual() {
		Platform.runLater(()->getGridView().setScale(1.0));
	}
	
	@Override
	protected Node createCellPanel(int row, int column) {
		// The array is indexed [region][space], so the grid column picks the region and the grid
		// row picks the space, with row 0 holding the directors. The array is filled by update(),
		// which must run before any cell is requested.
		return cellPanels[column][row];
	}
	
	private GridPane[][] cellPanels; // [region][space]
	
	/**
	 * Rebuilds the whole grid from the item's current rows. It replaces the column headers, the
	 * row headers and the cellPanels array, so nothing from the previous layout is kept.
	 */
	private void update() {
		List<DXRow> rows = getItem().valueProperty();
		// TreeMaps keep region and space names sorted, so both columns and rows appear in
		// alphabetical order. The values start as null and receive grid indexes in the loops
		// below.
		SortedMap<String, Integer> regionIndexes = new TreeMap<>();
		SortedMap<String, Integer> spaceIndexes  = new TreeMap<>();
		for (DXRow row : rows) {
			regionIndexes.put(row.get("Region", String.class).get(), null);
			String space = row.get("Space", String.class).get();
			// A row with a null space is a director, so it adds no space row.
			if (space != null) {
				spaceIndexes.put(space, null);
			}
		}
		
		getColumns().clear();
		int regionIndex = 0;
		for (String region : regionIndexes.keySet()) {
			regionIndexes.put(region, regionIndex++);
			Region cellShardPanel = getRegionHeaderPanelTemplate().newPanel(Collections.<String, Object>singletonMap("Name", region)).getRootObject();
			getColumns().add(cellShardPanel);
		}
		
		getRows().clear();
		// Space indexes start at 1 because row 0 is reserved for directors.
		int spaceIndex = 1;
		for (String space : spaceIndexes.keySet()) {
			spaceIndexes.put(space, spaceIndex++);
			Region cellShardPanel = getSpaceHeaderPanelTemplate().newPanel(Collections.<String, Object>singletonMap("Name", space)).getRootObject();
			getRows().add(cellShardPanel);
		}
		
		// row 0 holds the directors (rows without a space)
		Region cellShardPanel = getDirectorHeaderPanelTemplate().newPanel().getRootObject();
		// Inserting at position 0 pushes the space headers down to rows 1 and up, which matches
		// the indexes given above.
		getRows().add(0, cellShardPanel);
		// This extra entry makes spaceIndexes.size() count the director row, so the cell arrays
		// below get one row slot per space plus one.
		spaceIndexes.put("$DIRECTORS", 0);
		
		// Collects the data rows that fall into each region/space cell before any panels are
		// built.
		ArrayList<DXRow>[][] cellLists = new ArrayList[regionIndexes.size()][spaceIndexes.size()];
		for (DXRow dxRow : rows) {
			int columnIndex = regionIndexes.get(dxRow.get("Region", String.class).get());
			String space = dxRow.get("Space", String.class).get();
			// Rows without a space go to row 0, the director row.
			int rowIndex = space != null ? spaceIndexes.get(space) : 0;
			ArrayList<DXRow> cellList = cellLists[columnIndex][rowIndex];
			if (cellList == null) {
				cellList = new ArrayList<>();
				cellLists[columnIndex][rowIndex] = cellList;
			}
			cellList.add(dxRow);
		}
		
		cellPanels = new GridPane[regionIndexes.size()][spaceIndexes.size()];
		for (int i = 0; i < regionIndexes.size(); i++) {
			for (int j = 0; j < spaceIndexes.size(); j++) {
				List<DXRow> cellList = cellLists[i][j];
				// A cell with no data still gets an empty GridPane, so createCellPanel returns a
				// node for every grid position.
				if (cellList == null) {
					cellPanels[i][j] = new GridPane();
				} else if (j == 0) {
					cellPanels[i][0] = initDirectorsPanel(cellList);
				} else {
					cellPanels[i][j] = initShardsPanel(cellList);
				}
			}
		}
		
	}
	
	/**
	 * Lays out one panel per director from the director cell template, filling left to right. For
	 * example, wrapAround 3 gives wrapColumn 2, so the panels go to columns 0, 1 and 2 of row 0
	 * and then continue at column 0 of row 1. With wrapAround 0, wrapColumn is -1, never matches,
	 * and all panels stay on one line.
	 */
	private GridPane initDirectorsPanel(List<DXRow> directorRows) {
		
		int wrapAround = getWrapAround();
		int wrapColumn = wrapAround - 1;
		
		GridPane directorListGridPane = new GridPane();
		directorListGridPane.getStyleClass().add("director-grid");
		
		int row = 0;
		int column = 0;
		
		for (DXRow directorRow : directorRows) {
			String director      = directorRow.get("Director"      , String.class).get();
			boolean masterDirector = directorRow.get("MasterDirector", Boolean.class).get();
			String directorRole  = directorRow.get("DirectorRole"  , String.class).get();
			String host          = directorRow.get("Host"          , String.class).get();
			@SuppressWarnings("unchecked")
			PanelTemplate<Region> panelTemplate = getDirectorCellPanelTemplate();
			Map<String, Object> initValues = new HashMap<>();
			initValues.put("Director"      , director);
			initValues.put("MasterDirector", masterDirector);
			initValues.put("DirectorRole"  , directorRole);
			initValues.put("Host"          , host);
			Region cellShardPanel = panelTemplate.newPanel(initValues).getRootObject();
			directorListGridPane.add(cellShardPanel, column, row);
			if(wrapAround > 0 && column == wrapColumn) {
				row++;
				column = 0;
			} else {
				column++;
			}
		}
		
		return directorListGridPane;
	}
	
	/**
	 * Splits the cell's shards into the main group, which has a null group, and named groups. Each
	 * group gets its own band of rows, and names are kept sorted at both levels.
	 */
	private GridPane initShardsPanel(List<DXRow> shardRows) {
		
		SortedMap<String, DXRow> mainGroupShards = new TreeMap<>();
		SortedMap<String, SortedMap<String, DXRow>> foreignGroupShards = new TreeMap<>();
		for (DXRow dxRow : shardRows) {
			String group = dxRow.get("Group", String.class).get();
			String shard = dxRow.get("Shard", String.class).get();
			SortedMap<String, DXRow> groupShards;
			if (group == null) {
				groupShards = mainGroupShards;
			} else {
				groupShards = foreignGroupShards.get(group);
				if (groupShards == null) {
					groupShards = new TreeMap<>();
					foreignGroupShards.put(group, groupShards);
				}
			}
			// Shards are keyed by name within a group, so a later row with the same shard name
			// replaces the earlier one.
			groupShards.put(shard, dxRow);
		}
		
		int wrapAround = getWrapAround();
		GridPane shardGridPane = new GridPane();
		shardGridPane.getStyleClass().add("group-shard-grid");
		
		int row = 0;
		
		// The main group goes first and only when it has shards. Named groups always hold at least
		// one shard, because they are created only when a row for them is seen.
		if (! mainGroupShards.isEmpty()) {
			row = addGroupRow(shardGridPane, row, null, mainGroupShards, wrapAround);
		}
		
		for (String group : foreignGroupShards.keySet()) {
			SortedMap<String, DXRow> groupShards = foreignGroupShards.get(group);
			row = addGroupRow(shardGridPane, row, group, groupShards, wrapAround);
		}
		
		return shardGridPane;
	}
	
	/**
	 * Adds one group's shard panels starting at the given row and returns the next free row. The
	 * group header, when present, takes column 0, so the shards start at column 1.
	 */
	private int addGroupRow(GridPane shardGridPane, int row, String group, SortedMap<String, DXRow> groupShards, int wrapAround) {
		
		int column = 0;
		int wrapColumn = wrapAround - 1;
		
		if (group != null) {
			Region cellShardPanel = getGroupHeaderPanelTemplate().newPanel(Collections.<String, Object>singletonMap("Name", group)).getRootObject();
			shardGridPane.add(cellShardPanel, 0, row);
			column++;
			// Because the header uses a column, the wrap column moves right by one. For example,
			// wrapAround 2 gives wrapColumn 2, so the shards fill columns 1 and 2 before wrapping.
			if (wrapAround > 0) {
				wrapColumn++;
			}
		}
		
		for (String shard : groupShards.keySet()) {
			DXRow dxRow = groupShards.get(shard);
			String shardRole = dxRow.get("ShardRole", String.class).get();
			boolean primary = dxRow.get("Primary", Boolean.class).get();
			boolean deployed = dxRow.get("Deployed", Boolean.class).get();
			String dbState = dxRow.get("DbState", String.class).get();
			long replicaSet = dxRow.get("ReplicaSet", Long.class).get();
			String connectString = dxRow.get("ConnectString", String.class).get();
			long chunkCount = dxRow.get("ChunkCount", Long.class).get();
			@SuppressWarnings("unchecked")
			PanelTemplate<Region> panelTemplate = getShardCellPanelTemplate();
			Map<String, Object> initValues = new HashMap<>();
			initValues.put("Shard", shard);
			initValues.put("ShardRole", shardRole);
			initValues.put("Primary", primary);
			initValues.put("Deployed", deployed);
			initValues.put("DbState", dbState);
			initValues.put("ReplicaSet", replicaSet);
			initValues.put("ConnectString", connectString);
			initValues.put("ChunkCount", chunkCount);
			Region cellShardPanel = panelTemplate.newPanel(initValues).getRootObject();
			shardGridPane.add(cellShardPanel, column, row);
			if (wrapAround > 0 && column == wrapColumn) {
				row++;
				// After a wrap, named groups restart at column 1 so their shards stay to the right
				// of the header column.
				column = group == null ? 0 : 1;
			} else {
				column++;
			}
		}
		
		// Returning the row after the last one used keeps the next group from sharing a row with
		// this one.
		return row + 1;
	}
}
