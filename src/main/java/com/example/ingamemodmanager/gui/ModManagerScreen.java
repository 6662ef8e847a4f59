/*
 * Builds a client-side Minecraft screen that searches Modrinth for one project type at a time,
 * lists the hits, shows details for the picked one and installs its best compatible file after a
 * confirmation screen. A search runs from triggerSearch through apiClient.searchProjects into
 * ModResultWidget, whose selection callback feeds setSelectedResult. Install then runs
 * prepareDownload, fetchBestVersion, ConfirmDownloadScreen and startDownload, which hands the file
 * to downloadManager. The searching and downloading flags and the status text are shared by all
 * these steps, and refreshButtons turns the flags into enabled or disabled controls. layout()
 * recomputes every position from the screen size and the current selection, both when widgets are
 * built and on every frame.
 */
package com.example.ingamemodmanager.gui;

import com.example.ingamemodmanager.InGameModManager;
import com.example.ingamemodmanager.client.InGameModManagerClient;
import com.example.ingamemodmanager.config.ModManagerConfig;
import com.example.ingamemodmanager.download.DownloadManager;
import com.example.ingamemodmanager.modrinth.ModrinthApiClient;
import com.example.ingamemodmanager.modrinth.ModrinthApiException;
import com.example.ingamemodmanager.modrinth.ModrinthFile;
import com.example.ingamemodmanager.modrinth.ModrinthProjectType;
import com.example.ingamemodmanager.modrinth.ModrinthSearchOptions;
import com.example.ingamemodmanager.modrinth.ModrinthSearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10799;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class ModManagerScreen extends class_437 {

   /**
    * Created per screen instance; searches and best-version lookups both go through it and return
    * futures, whose handlers run back on this screen.
    */
   private final ModrinthApiClient apiClient = new ModrinthApiClient();

   private final DownloadManager downloadManager = new DownloadManager();

   /**
    * Read once at construction; the preferred sort and the beta/alpha setting for version lookups
    * both come from here.
    */
   private final ModManagerConfig config = InGameModManagerClient.config();

   /**
    * Fixed for the life of this screen, so a change to the configured sort only shows up in a
    * newly constructed screen.
    */
   private final SearchSort selectedSort;

   /**
    * Filled in ModrinthProjectType.values() order with exactly one button per type, so
    * refreshButtons can match button i to values()[i].
    */
   private final List<ModrinthButtonWidget> typeButtons;

   /**
    * May hold fewer buttons than there are suggestions, because createSuggestionButtons stops at
    * the first one that does not fit the row.
    */
   private final List<ModrinthButtonWidget> suggestionButtons;

   private class_342 searchField;

   private ModrinthButtonWidget searchButton;

   private ModrinthButtonWidget downloadButton;

   private ModResultWidget resultWidget;

   /**
    * Null means nothing is picked: the Install button stays disabled, the details panel shows its
    * hint, and the stacked layout uses the shorter detail panel.
    */
   private ModrinthSearchResult selectedResult;

   private ModrinthProjectType selectedProjectType = ModrinthProjectType.MOD;

   private String statusMessage = "Type a name and press Search.";

   private int statusColor;

   /**
    * True from the start of a search until its result is handled; while it or downloading is set,
    * refreshButtons disables searching, tab switching and suggestions.
    */
   private boolean searching;

   /**
    * Set during the best-version lookup and again during the actual download, but cleared in
    * between while the confirmation screen is open.
    */
   private boolean downloading;

   public ModManagerScreen() {
      super(class_2561.method_43470(InGameModManager.MOD_NAME));
      this.statusColor = 0xFF74808E;
      this.selectedSort = this.preferredSortFromConfig();
      this.typeButtons = new ArrayList<>();
      this.suggestionButtons = new ArrayList<>();
   }

   @Override
   protected void method_25426() {
      // Both lists are cleared first so that running this again does not leave old buttons in
      // them, which would break the index match in refreshButtons.
      this.typeButtons.clear();
      this.suggestionButtons.clear();
      LayoutMetrics layout = this.layout();
      this.createTypeButtons(layout);
      this.createSearchControls(layout);
      this.createSuggestionButtons(layout);
      // The list is placed from the same LayoutMetrics as the panels, and its selection callback
      // is the only way selectedResult changes apart from searches and type switches.
      this.resultWidget = this.method_37063(
         new ModResultWidget(
            this.field_22787,
            layout.resultsInnerWidth(),
            layout.resultsListHeight(),
            layout.resultsListTop(),
            this::setSelectedResult
         )
      );
      this.resultWidget.method_73369(layout.resultsInnerWidth(), layout.resultsListHeight(), layout.resultsInnerLeft(), layout.resultsListTop());
      this.resultWidget.resetScroll();
      this.downloadButton = this.method_37063(
         new ModrinthButtonWidget(
            layout.downloadButtonX(),
            layout.downloadButtonY(),
            layout.downloadButtonWidth(),
            22,
            class_2561.method_43470("Install"),
            ModrinthButtonWidget.Variant.PRIMARY,
            button -> this.prepareDownload()
         )
      );
      // Focus goes to the search field, so Enter works at once through method_25404.
      this.method_48265(this.searchField);
      // Label and enabled state are set here because the download button did not exist when the
      // earlier controls were made.
      this.updateDownloadButtonLabel();
      this.refreshButtons();
   }

   /**
    * Lays tabs left to right and starts a new row 28 px lower when the next tab would pass the
    * header's inner right edge; layout() counts rows with the same widths and gap through
    * tabWidths and wrappedRows.
    */
   private void createTypeButtons(LayoutMetrics layout) {
      int x = layout.headerInnerX();
      int y = layout.tabsY();
      int rightEdge = layout.headerInnerRight();

      for (ModrinthProjectType type : ModrinthProjectType.values()) {
         // Width is the label's text width plus 30, clamped to 78..136. Example: a 40 px label
         // gives 70, raised to 78; a 120 px label gives 150, cut to 136.
         int width = Math.min(136, Math.max(78, this.field_22793.method_1727(type.displayName()) + 30));
         if (x + width > rightEdge) {
            x = layout.headerInnerX();
            y += 28;
         }

         ModrinthButtonWidget button = this.method_37063(
            new ModrinthButtonWidget(
               x,
               y,
               width,
               22,
               class_2561.method_43470(type.displayName()),
               ModrinthButtonWidget.Variant.TAB,
               widget -> this.setProjectType(type)
            )
         );
         this.typeButtons.add(button);
         x += width + 8;
      }
   }

   /**
    * In the side-by-side layout the field takes the search width minus the 112 px button and 10 px
    * gap, at least 170. Example: searchWidth 848 gives field 726, text box 714 after the two 6 px
    * insets, and the button at searchX + 736. In the stacked layout the button sits 30 px below,
    * as wide as the field.
    */
   private void createSearchControls(LayoutMetrics layout) {
      int buttonWidth = 112;
      int gap = 10;
      int fieldWidth = layout.stackedSearch() ? layout.searchWidth() : Math.max(170, layout.searchWidth() - buttonWidth - gap);
      int panelY = layout.searchY();
      int fieldInset = 6;
      int fieldY = panelY + 5;
      int textFieldWidth = Math.max(120, fieldWidth - fieldInset * 2);
      this.searchField = this.method_37063(
         new class_342(this.field_22793, layout.searchX() + fieldInset, fieldY, textFieldWidth, 16, class_2561.method_43470("Search Modrinth"))
      );
      this.searchField.method_1880(100);
      this.searchField.method_1858(false);
      this.searchField.method_1868(0xFFF1F5F9);
      this.searchField.method_1860(0xFF9EABB8);
      this.searchField.method_47404(class_2561.method_43470(this.searchPlaceholder()));
      this.searchButton = this.method_37063(
         new ModrinthButtonWidget(
            layout.stackedSearch() ? layout.searchX() : layout.searchX() + fieldWidth + gap,
            layout.stackedSearch() ? panelY + 30 : panelY,
            layout.stackedSearch() ? fieldWidth : buttonWidth,
            22,
            class_2561.method_43470("Search"),
            ModrinthButtonWidget.Variant.PRIMARY,
            button -> this.triggerSearch()
         )
      );
   }

   /**
    * Only one row of suggestions is made; the loop ends at the first suggestion that would pass
    * rightEdge, so later ones are dropped even if shorter.
    */
   private void createSuggestionButtons(LayoutMetrics layout) {
      int x = layout.headerInnerX();
      int y = layout.suggestionsY();
      int rightEdge = layout.headerInnerRight();

      for (String suggestion : this.suggestionsFor(this.selectedProjectType)) {
         // Text width plus 18, clamped to 68..110, so long suggestions are capped at 110 px.
         int width = Math.min(110, Math.max(68, this.field_22793.method_1727(suggestion) + 18));
         if (x + width > rightEdge) {
            break;
         }

         ModrinthButtonWidget button = this.method_37063(
            new ModrinthButtonWidget(
               x,
               y,
               width,
               18,
               class_2561.method_43470(suggestion),
               ModrinthButtonWidget.Variant.GHOST,
               btn -> this.applySuggestion(suggestion)
            )
         );
         this.suggestionButtons.add(button);
         x += width + 8;
      }
   }

   @Override
   public boolean method_25404(class_11908 input) {
      // Enter or keypad Enter. Like the Search button, it starts nothing while busy.
      if (this.searchField != null && this.searchField.method_25370() && (input.comp_4795() == GLFW.GLFW_KEY_ENTER || input.comp_4795() == GLFW.GLFW_KEY_KP_ENTER)) {
         // The key is still reported as handled when busy, so Enter never falls through to the
         // parent while the search field has focus.
         if (!this.searching && !this.downloading) {
            this.triggerSearch();
         }

         return true;
      } else {
         return super.method_25404(input);
      }
   }

   /**
    * A blank or whitespace-only query only sets a status message; otherwise the old results and
    * selection are cleared before the request goes out, so a failed search leaves an empty list.
    */
   private void triggerSearch() {
      String query = this.activeQuery();
      if (query.isBlank()) {
         this.setStatus("Enter a search term first.", 0xFFFA877D);
      } else {
         this.searching = true;
         this.selectedResult = null;
         if (this.resultWidget != null) {
            this.resultWidget.setResults(List.of());
            this.resultWidget.resetScroll();
         }

         this.updateDownloadButtonLabel();
         this.setStatus("Searching " + this.selectedProjectType.safeDisplayName().toLowerCase() + "...", 0xFF74808E);
         this.refreshButtons();
         // The request carries the chosen type, the sort fixed at construction, and the
         // environment filter; the empty last argument is passed as it stands.
         this.apiClient
            .searchProjects(
               query, this.config, new ModrinthSearchOptions(this.selectedProjectType, this.selectedSort.apiValue(), this.environmentFilterValue(), "")
            )
            .whenComplete((results, throwable) -> {
               // Handlers run their state changes through field_22787.execute rather than on the
               // thread that completes the future; if field_22787 is null the outcome is dropped.
               if (this.field_22787 != null) {
                  this.field_22787.execute(() -> {
                     this.searching = false;
                     if (throwable != null) {
                        this.handleFailure("search", throwable);
                        this.refreshButtons();
                     } else {
                        this.resultWidget.setResults(results);
                        this.resultWidget.resetScroll();

                        // Icon loading is started for every result now, so the list and the
                        // details hero can show textures without waiting for first draw.
                        for (ModrinthSearchResult result : results) {
                           ModrinthIconManager.getOrLoad(result.iconUrl(), result.projectId());
                        }

                        if (!results.isEmpty()) {
                           // Selecting the first hit goes through the widget, which is expected to
                           // call back into setSelectedResult and enable Install.
                           this.resultWidget.selectResult(results.getFirst());
                           this.setStatus("Found " + results.size() + " results.", 0xFF84D99F);
                        } else {
                           this.setStatus("No matching results were found.", 0xFFFA877D);
                        }

                        this.refreshButtons();
                     }
                  });
               }
            });
      }
   }

   /**
    * Install with nothing selected only sets a status. Otherwise downloading is set for the lookup
    * so a second click or a new search cannot start meanwhile.
    */
   private void prepareDownload() {
      if (this.selectedResult == null) {
         this.setStatus("Select a project first.", 0xFFFA877D);
      } else {
         this.downloading = true;
         this.setStatus("Checking the best compatible file...", 0xFF74808E);
         this.refreshButtons();
         // The project and its type are read before the async lookup, so the file choice, the
         // confirm texts and the download keep the project that was selected when Install was
         // pressed.
         ModrinthSearchResult project = this.selectedResult;
         ModrinthProjectType projectType = this.selectedResult.projectTypeEnum();
         // The beta/alpha allowance comes from config, and the project type decides which file
         // bestFile picks from the returned version.
         this.apiClient.fetchBestVersion(this.selectedResult.projectId(), this.config.allowBetaAlpha(), projectType).whenComplete((version, throwable) -> {
            if (this.field_22787 != null) {
               this.field_22787.execute(() -> {
                  if (throwable != null) {
                     this.downloading = false;
                     this.handleFailure("version lookup", throwable);
                     this.refreshButtons();
                  } else {
                     ModrinthFile file = version.bestFile(projectType);
                     if (file == null) {
                        this.downloading = false;
                        this.setStatus("No compatible file was found for this project.", 0xFFFA877D);
                        this.refreshButtons();
                     } else {
                        // The flag is cleared before the confirmation screen opens, so cancelling
                        // leaves this screen usable; startDownload sets it again if the user
                        // confirms.
                        this.downloading = false;
                        this.refreshButtons();
                        this.field_22787
                           .method_1507(
                              new ConfirmDownloadScreen(
                                 this,
                                 () -> this.startDownload(file, project),
                                 class_2561.method_43470("Confirm Download"),
                                 class_2561.method_43470(projectType.confirmMessage()),
                                 class_2561.method_43470(projectType.actionLabel())
                              )
                           );
                     }
                  }
               });
            }
         });
      }
   }

   /**
    * The project type is read from the project captured at Install time, not from the current
    * selection, so the file goes to the directory that matches it.
    */
   private void startDownload(ModrinthFile file, ModrinthSearchResult project) {
      ModrinthProjectType projectType = project.projectTypeEnum();
      this.downloading = true;
      this.refreshButtons();
      this.setStatus("Downloading " + this.safe(project.title(), "selected project") + "...", 0xFF74808E);
      this.downloadManager.download(file, projectType, this.config).whenComplete((result, throwable) -> {
         if (this.field_22787 != null) {
            this.field_22787.execute(() -> {
               this.downloading = false;
               if (throwable != null) {
                  this.handleFailure("download", throwable);
                  this.refreshButtons();
               } else {
                  // A finished future can still carry a failed result; its own message is shown,
                  // in green for success and red otherwise.
                  this.setStatus(result.message(), result.success() ? 0xFF84D99F : 0xFFFA877D);
                  this.refreshButtons();
               }
            });
         }
      });
   }

   private void setSelectedResult(ModrinthSearchResult result) {
      this.selectedResult = result;
      this.updateDownloadButtonLabel();
      this.refreshButtons();
   }

   /**
    * Choosing the tab that is already active does nothing. A real change clears results and
    * selection so stale hits of the old type cannot be installed.
    */
   private void setProjectType(ModrinthProjectType type) {
      if (type != this.selectedProjectType) {
         // The query is held across method_41843 and written back into whatever this.searchField
         // holds afterwards, so the typed text survives the rebuild of the controls for the new
         // type.
         String previousQuery = this.searchField == null ? "" : this.searchField.method_1882();
         this.selectedProjectType = type;
         this.selectedResult = null;
         if (this.resultWidget != null) {
            this.resultWidget.setResults(List.of());
            this.resultWidget.resetScroll();
         }

         this.method_41843();
         if (this.searchField != null) {
            this.searchField.method_1852(previousQuery);
         }

         this.setStatus("Browsing " + type.safeDisplayName() + ".", 0xFF74808E);
      }
   }

   /**
    * Replaces the query text entirely and searches right away; the busy check lives in
    * refreshButtons, which has disabled these buttons while busy.
    */
   private void applySuggestion(String suggestion) {
      if (this.searchField != null) {
         this.searchField.method_1852(suggestion);
      }

      this.triggerSearch();
   }

   /**
    * Single place that turns the busy flags and the selection into enabled states; Install needs
    * both a selection and an idle screen.
    */
   private void refreshButtons() {
      boolean busy = this.searching || this.downloading;
      if (this.searchButton != null) {
         this.searchButton.field_22763 = !busy;
      }

      if (this.downloadButton != null) {
         this.downloadButton.field_22763 = this.selectedResult != null && !busy;
      }

      for (int i = 0; i < this.typeButtons.size(); i++) {
         ModrinthButtonWidget button = this.typeButtons.get(i);
         button.field_22763 = !busy;
         // Relies on typeButtons having the same order and length as values(), which
         // createTypeButtons guarantees by never skipping a type.
         button.setSelected(ModrinthProjectType.values()[i] == this.selectedProjectType);
      }

      for (ModrinthButtonWidget button : this.suggestionButtons) {
         button.field_22763 = !busy;
      }

      this.updateDownloadButtonLabel();
   }

   private void updateDownloadButtonLabel() {
      if (this.downloadButton != null) {
         // With a selection, the label follows the selected project's own type; without one it
         // follows the active tab. Example: an action label plus a display name, such as the MOD
         // type's values joined by a space.
         ModrinthProjectType projectType = this.selectedResult == null ? this.selectedProjectType : this.selectedResult.projectTypeEnum();
         this.downloadButton.method_25355(class_2561.method_43470(projectType.actionLabel() + " " + projectType.displayName()));
      }
   }

   /**
    * Api errors carry a message meant for the status line; anything else is logged with the
    * operation name and shown as a generic error.
    */
   private void handleFailure(String operation, Throwable throwable) {
      Throwable cause = this.unwrap(throwable);
      if (cause instanceof ModrinthApiException apiException) {
         this.setStatus(apiException.userMessage(), 0xFFFA877D);
      } else {
         if (cause != null) {
            InGameModManager.LOGGER.error("Failed during {}", operation, cause);
         }

         this.setStatus("An unexpected error occurred.", 0xFFFA877D);
      }
   }

   /**
    * Peels nested CompletionException layers to reach the real cause; a layer with no cause is
    * returned as it is.
    */
   private Throwable unwrap(Throwable throwable) {
      Throwable current = throwable;
      while (current instanceof CompletionException && current.getCause() != null) {
         current = current.getCause();
      }

      return current;
   }

   private void setStatus(String message, int color) {
      this.statusMessage = message;
      this.statusColor = color;
   }

   @Override
   public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
      LayoutMetrics layout = this.layout();
      // The stacked layout changes with the selection, so the list and the Install button are
      // moved to it before each frame, as the panels are.
      this.resultWidget.method_73369(layout.resultsInnerWidth(), layout.resultsListHeight(), layout.resultsInnerLeft(), layout.resultsListTop());
      this.downloadButton.method_48229(layout.downloadButtonX(), layout.downloadButtonY());
      // Background and panels are filled before super draws the widgets so the widgets sit on top;
      // the texts that follow are drawn after so they overlay the panels.
      context.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF0C1117);
      this.drawPanel(context, layout.headerX(), layout.headerY(), layout.headerWidth(), layout.headerHeight(), 0xFF151D25, 0xFF202A35);
      this.drawPanel(context, layout.resultsX(), layout.resultsY(), layout.resultsWidth(), layout.resultsHeight(), 0xFF121920, 0xFF28323D);
      this.drawPanel(context, layout.detailX(), layout.detailY(), layout.detailWidth(), layout.detailHeight(), 0xFF121920, 0xFF28323D);
      if (this.searchField != null) {
         this.drawPanel(
            context,
            this.searchField.method_46426() - 6,
            this.searchField.method_46427() - 3,
            this.searchField.method_25368() + 12,
            22,
            0xFF0F151D,
            this.searchField.method_25370() ? 0xFF18B65C : 0xFF28323D
         );
      }

      super.method_25394(context, mouseX, mouseY, delta);
      this.renderHeader(context, layout);
      this.renderResultsPanel(context, layout);
      this.renderEmptyResultsState(context, layout);
      this.renderDetailsPanel(context, layout);
   }

   private void renderHeader(class_332 context, LayoutMetrics layout) {
      int titleX = layout.headerInnerX();
      int titleY = layout.headerY() + 12;
      context.method_27535(this.field_22793, this.field_22785, titleX, titleY, 0xFFF1F5F9);
      // When the screen is under 980 px wide, the tagline is dropped and the two pills move under
      // the title, side by side at 118 and 92 px, instead of stacking at the right edge.
      if (!layout.stackedMeta()) {
         context.method_51433(this.field_22793, "Search Modrinth and install compatible content safely.", titleX, titleY + 14, 0xFF9EABB8, false);
      }

      if (layout.stackedMeta()) {
         int pillY = titleY + 18;
         this.drawPill(context, "MC 1.21.11", titleX, pillY, 118, 18, 0xFF143222, 0xFF18B65C, 0xFFF5FFF8);
         // The second pill reads Fabric for types that filter by loader and Client for the rest.
         this.drawPill(context, this.selectedProjectType.usesFabricLoaderFilter() ? "Fabric" : "Client", titleX + 126, pillY, 92, 18, 0xFF121922, 0xFF28323D, 0xFF9EABB8);
      } else {
         this.drawPill(context, "MC 1.21.11", layout.metaPillX(), titleY, layout.metaPillWidth(), 18, 0xFF143222, 0xFF18B65C, 0xFFF5FFF8);
         this.drawPill(
            context,
            this.selectedProjectType.usesFabricLoaderFilter() ? "Loader: Fabric" : "Client content",
            layout.metaPillX(),
            titleY + 24,
            layout.metaPillWidth(),
            18,
            0xFF121922,
            0xFF28323D,
            0xFF9EABB8
         );
      }
   }

   private void renderResultsPanel(class_332 context, LayoutMetrics layout) {
      int x = layout.resultsInnerLeft();
      int y = layout.resultsY() + 12;
      // Repaints the strip above the list so the heading and subtitle are not covered by list
      // content scrolled under them.
      context.method_25294(layout.resultsX() + 1, layout.resultsY() + 1, layout.resultsX() + layout.resultsWidth() - 1, layout.resultsListTop() - 4, 0xFF121920);

      context.method_27535(this.field_22793, class_2561.method_43470("Results"), x, y, 0xFFF1F5F9);
      context.method_51433(this.field_22793, this.resultsSubtitle(), x, y + 16, 0xFF9EABB8, false);
      // The status line is fitted to the panel width minus 32 and drawn at the footer, 16 px above
      // the panel bottom.
      context.method_51433(this.field_22793, this.field_22793.method_27523(this.statusMessage, layout.resultsWidth() - 32), x, layout.resultsFooterY() + 4, this.statusColor, false);
   }

   /**
    * Only shown while the list is empty; the message depends on whether a search is running, a
    * query is typed, or the field is blank.
    */
   private void renderEmptyResultsState(class_332 context, LayoutMetrics layout) {
      if (this.resultWidget != null && this.resultWidget.method_25396().isEmpty()) {
         int x = layout.resultsInnerLeft();
         int y = layout.resultsListTop() + 18;
         int maxWidth = layout.resultsWidth() - 32;
         String message;
         int color;
         if (this.searching) {
            message = "Searching Modrinth...";
            color = 0xFF74808E;
         } else if (this.searchField != null && !this.searchField.method_1882().isBlank()) {
            message = "Try another search term for this category.";
            color = 0xFF9EABB8;
         } else {
            message = "Search for something simple like Sodium, Iris or Faithful.";
            color = 0xFF9EABB8;
         }

         this.drawWrapped(context, message, x, y, maxWidth, 3, color);
      }
   }

   /**
    * Everything is drawn top-down with y advancing, and contentBottom stops text 14 px above the
    * Install button so the two never overlap.
    */
   private void renderDetailsPanel(class_332 context, LayoutMetrics layout) {
      int x = layout.detailX() + 16;
      int y = layout.detailY() + 12;
      int maxWidth = layout.detailWidth() - 32;
      int contentBottom = layout.downloadButtonY() - 14;
      context.method_27535(this.field_22793, class_2561.method_43470("Details"), x, y, 0xFFF1F5F9);
      y += 20;
      if (this.selectedResult == null) {
         this.drawWrapped(context, "Pick a result to see its author, compatibility and install target.", x, y, maxWidth, 3, 0xFF9EABB8);
      } else {
         y = this.renderDetailHero(context, this.selectedResult, x, y, maxWidth);
         y += 16;
         if (layout.stackedBody()) {
            this.drawCompactDetail(context, this.selectedResult, x, y, maxWidth, contentBottom);
         } else {
            // Each row returns the next y, clamped to contentBottom, so once space runs out later
            // rows draw nothing.
            y = this.drawInfoRow(context, "Author", this.selectedResult.safeAuthor(), x, y, maxWidth, contentBottom);
            y = this.drawInfoRow(
               context,
               "Install target",
               this.selectedResult.projectTypeEnum().resolveInstallDirectory(FabricLoader.getInstance().getGameDir()).getFileName().toString(),
               x,
               y,
               maxWidth,
               contentBottom
            );
            y = this.drawInfoRow(context, "Downloads", String.valueOf(this.selectedResult.downloadCount()), x, y, maxWidth, contentBottom);
            y = this.drawInfoRow(context, "Client side", this.selectedResult.safeClientSide(), x, y, maxWidth, contentBottom);
            y = this.drawInfoRow(context, "Server side", this.selectedResult.safeServerSide(), x, y, maxWidth, contentBottom);
            // The restart or enable hint appears only if at least 20 px remain above
            // contentBottom.
            if (y < contentBottom - 20) {
               this.drawWrapped(
                  context,
                  this.selectedResult.projectTypeEnum().requiresRestart()
                     ? "Minecraft must be restarted after installing this file."
                     : "After downloading, enable this content from the matching in-game menu.",
                  x,
                  y + 4,
                  maxWidth,
                  layout.stackedBody() ? 2 : 3,
                  this.selectedResult.projectTypeEnum().requiresRestart() ? 0xFFE3BE70 : 0xFF84D99F
               );
            }
         }
      }
   }

   /**
    * Icon is 40 px, the type pill sits to its right, and the title wraps to at most two lines
    * under the pill; the returned y is the bottom of the title.
    */
   private int renderDetailHero(class_332 context, ModrinthSearchResult result, int x, int y, int maxWidth) {
      int iconSize = 40;
      this.renderProjectIcon(context, result, x, y, iconSize);
      this.drawPill(context, result.projectTypeEnum().displayName(), x + iconSize + 12, y, 110, 16, 0xFF143222, 0xFF18B65C, 0xFFF9F7F0);
      int textX = x + iconSize + 12;
      // Text width never drops below 96 px even when the panel is narrow, so short titles still
      // get a usable line.
      int textWidth = Math.max(96, maxWidth - iconSize - 12);
      return this.drawWrapped(context, result.title(), textX, y + 22, textWidth, 2, 0xFFF1F5F9);
   }

   /**
    * Used in the stacked layout where the panel is short: author, downloads and sides each get one
    * line, and the hint is drawn only with more than 14 px left.
    */
   private void drawCompactDetail(class_332 context, ModrinthSearchResult result, int x, int y, int maxWidth, int bottomLimit) {
      int currentY = y + 4;
      currentY = this.drawWrapped(
         context, "By " + result.safeAuthor() + "  " + this.formatDownloadsLabel(result.downloadCount()), x, currentY, maxWidth, 1, 0xFF9EABB8
      ) + 4;
      currentY = this.drawWrapped(context, "Client: " + result.safeClientSide() + "  Server: " + result.safeServerSide(), x, currentY, maxWidth, 1, 0xFF74808E) + 4;
      if (currentY < bottomLimit - 14) {
         this.drawWrapped(
            context,
            result.projectTypeEnum().requiresRestart() ? "Restart Minecraft after installing this mod." : "Enable it afterwards in the matching in-game menu.",
            x,
            currentY,
            maxWidth,
            2,
            result.projectTypeEnum().requiresRestart() ? 0xFFE3BE70 : 0xFF84D99F
         );
      }
   }

   /**
    * Until ModrinthIconManager returns a texture, a coloured square with the type's letter stands
    * in; the texture is drawn with a 1 px border.
    */
   private void renderProjectIcon(class_332 context, ModrinthSearchResult result, int x, int y, int size) {
      class_2960 texture = ModrinthIconManager.getOrLoad(result.iconUrl(), result.projectId());

      if (texture != null) {
         context.method_25294(x - 1, y - 1, x + size + 1, y + size + 1, 0xFF28323D);
         context.method_25290(class_10799.field_56883, texture, x, y, 0.0F, 0.0F, size, size, size, size);
      } else {
         context.method_25294(x, y, x + size, y + size, this.placeholderColor(result.projectTypeEnum()));
         context.method_27534(this.field_22793, class_2561.method_43470(this.placeholderLetter(result.projectTypeEnum())), x + size / 2, y + 14, 0xFFF1F5F9);
      }
   }

   private int drawInfoRow(class_332 context, String label, String value, int x, int y, int maxWidth, int bottomLimit) {
      if (y >= bottomLimit) {
         return y;
      } else {
         context.method_51433(this.field_22793, label, x, y, 0xFF74808E, false);
         int nextY = this.drawWrapped(context, value, x, y + 10, maxWidth, 2, 0xFFF1F5F9) + 4;
         return Math.min(nextY, bottomLimit);
      }
   }

   /**
    * This returns the y just below the last line drawn, advancing by field_2000 + 2 per line. Null
    * or blank text draws nothing and returns y unchanged.
    */
   private int drawWrapped(class_332 context, String text, int x, int y, int maxWidth, int maxLines, int color) {
      // Null or blank text is turned into an empty string so the loop below never runs.
      text = this.safe(text, "");
      int currentY = y;
      int linesDrawn = 0;

      while (!text.isEmpty() && linesDrawn < maxLines) {
         String line = this.field_22793.method_27523(text, maxWidth);
         // An empty line means not even one character fits maxWidth, so stopping here avoids
         // looping forever.
         if (line.isEmpty()) {
            break;
         }

         // On the last allowed line with text still left, "..." is appended and the result is
         // fitted to maxWidth again. Example: maxLines 2 and text needing three lines draws the
         // first line, then the second line ending in "...", and returns.
         if (linesDrawn == maxLines - 1 && line.length() < text.length()) {
            context.method_51433(this.field_22793, this.field_22793.method_27523(line + "...", maxWidth), x, currentY, color, false);
            return currentY + this.field_22793.field_2000 + 2;
         }

         context.method_51433(this.field_22793, line, x, currentY, color, false);
         currentY += this.field_22793.field_2000 + 2;
         linesDrawn++;
         if (line.length() >= text.length()) {
            break;
         }

         // The remainder is trimmed so the next line does not start with the space where the break
         // fell.
         text = text.substring(line.length()).trim();
      }

      return currentY;
   }

   /**
    * Draws a 1 px border by filling the full rectangle in the border colour, then the inset
    * rectangle in the fill colour.
    */
   private void drawPanel(class_332 context, int x, int y, int width, int height, int fill, int border) {
      context.method_25294(x, y, x + width, y + height, border);
      context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, fill);
   }

   private void drawPill(class_332 context, String label, int x, int y, int width, int height, int fill, int border, int textColor) {
      context.method_25294(x, y, x + width, y + height, border);
      context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, fill);
      context.method_27534(this.field_22793, class_2561.method_43470(label), x + width / 2, y + 5, textColor);
   }

   /**
    * Pure function of screen size and selection. Example: 900 x 500 with a selection and one tab
    * row gives outer 10, gap 8, fullWidth 880, stacked meta, tabsY 66, searchY 98, suggestionsY
    * 132, headerHeight 148, bodyTop 168, bodyHeight 322; stacked body then gives detailHeight
    * min(224, 158) = 158, resultsHeight max(160, 156) = 160, detailY 336.
    */
   private LayoutMetrics layout() {
      int outer = this.field_22789 < 920 ? 10 : 16;
      int gap = this.field_22789 < 920 ? 8 : 12;
      int fullWidth = this.field_22789 - outer * 2;
      int headerX = outer;
      int headerY = 12;
      int headerWidth = fullWidth;
      int headerInnerX = headerX + 16;
      int headerInnerRight = headerX + headerWidth - 16;
      boolean stackedMeta = this.field_22789 < 980;
      int tabsY = headerY + (stackedMeta ? 54 : 34);
      int tabRows = this.wrappedRows(this.tabWidths(), headerWidth - 32, 8);
      int searchY = tabsY + (tabRows - 1) * 28 + 32;
      boolean stackedSearch = fullWidth < 760;
      int suggestionsY = searchY + (stackedSearch ? 62 : 34);
      int headerHeight = suggestionsY + 28 - headerY;
      int bodyTop = headerY + headerHeight + gap;
      int bodyHeight = this.field_22790 - outer - bodyTop;
      // The body stacks vertically on screens under 1180 px wide or when less than 380 px of
      // height remain.
      boolean stackedBody = this.field_22789 < 1180 || bodyHeight < 380;
      // Side by side, details take a third of the width clamped to 290..330. Example: width 1280
      // gives fullWidth 1248, detailWidth 330, resultsWidth 1248 - 330 - 12 = 906.
      int detailWidth = stackedBody ? fullWidth : Math.max(290, Math.min(330, fullWidth / 3));
      int resultsWidth = stackedBody ? fullWidth : fullWidth - detailWidth - gap;
      int resultsX = outer;
      int resultsY = bodyTop;
      int detailX = stackedBody ? outer : resultsX + resultsWidth + gap;
      int detailHeight;
      int resultsHeight;
      int detailY;
      if (stackedBody) {
         detailHeight = this.selectedResult == null ? 108 : 224;
         // The detail panel stays at least 108 px, and at most what leaves 164 px of body for the
         // results list.
         detailHeight = Math.min(Math.max(108, detailHeight), Math.max(108, bodyHeight - 164));
         resultsHeight = Math.max(160, bodyHeight - detailHeight - gap);
         detailY = resultsY + resultsHeight + gap;
      } else {
         resultsHeight = bodyHeight;
         detailY = bodyTop;
         detailHeight = bodyHeight;
      }

      return new LayoutMetrics(
         outer,
         gap,
         stackedMeta,
         stackedBody,
         headerX,
         headerY,
         headerWidth,
         headerHeight,
         headerInnerX,
         headerInnerRight,
         tabsY,
         searchY,
         headerInnerX,
         headerWidth - 32,
         stackedSearch,
         suggestionsY,
         stackedMeta ? headerInnerX : headerX + headerWidth - 148,
         132,
         resultsX,
         resultsY,
         resultsWidth,
         resultsHeight,
         resultsY + 54,
         detailX,
         detailY,
         detailWidth,
         detailHeight
      );
   }

   /**
    * Simulates left-to-right wrapping. Example: widths 90, 100, 120 with 250 available and gap 8
    * fit 90 and 100 (198 px), then 198 + 8 + 120 = 326 overflows, so the result is 2 rows.
    */
   private int wrappedRows(int[] widths, int availableWidth, int gap) {
      int rows = 1;
      int current = 0;

      for (int width : widths) {
         if (current > 0 && current + gap + width > availableWidth) {
            rows++;
            current = width;
         } else if (current > 0) {
            current += gap + width;
         } else {
            current = width;
         }
      }

      return rows;
   }

   /**
    * Must use the same width formula as createTypeButtons, or the counted rows and the real tab
    * rows would disagree and the search bar would overlap the tabs.
    */
   private int[] tabWidths() {
      ModrinthProjectType[] values = ModrinthProjectType.values();
      int[] widths = new int[values.length];

      for (int i = 0; i < values.length; i++) {
         widths[i] = Math.min(136, Math.max(78, this.field_22793.method_1727(values[i].displayName()) + 30));
      }

      return widths;
   }

   private String activeQuery() {
      return this.searchField == null ? "" : this.searchField.method_1882().trim();
   }

   private String searchPlaceholder() {
      return switch (this.selectedProjectType) {
         case MOD -> "Search mods like Sodium";
         case RESOURCE_PACK -> "Search packs like Faithful";
         case SHADER -> "Search shaders like Complementary";
         case MODPACK -> "Search modpacks like Vanilla+";
      };
   }

   private String[] suggestionsFor(ModrinthProjectType type) {
      return switch (type) {
         case MOD -> new String[]{"Sodium", "Iris", "Xaero", "Minimap"};
         case RESOURCE_PACK -> new String[]{"Faithful", "Vanilla", "GUI", "32x"};
         case SHADER -> new String[]{"Complementary", "BSL", "Performance", "Fantasy"};
         case MODPACK -> new String[]{"Vanilla+", "RPG", "Skyblock", "Questing"};
      };
   }

   /**
    * Scales to one decimal with K or M suffixes. Example: 1500000 gives "1.5M downloads", 2400
    * gives "2.4K downloads", 999 stays "999 downloads"; the decimal mark follows the default
    * locale.
    */
   private String formatDownloadsLabel(int downloads) {
      if (downloads >= 1000000) {
         return String.format("%.1fM downloads", downloads / 1000000.0);
      } else if (downloads >= 1000) {
         return String.format("%.1fK downloads", downloads / 1000.0);
      } else {
         return downloads + " downloads";
      }
   }

   /**
    * Mods are searched with "client" and every other type with "all"; the value travels inside
    * ModrinthSearchOptions.
    */
   private String environmentFilterValue() {
      return this.selectedProjectType == ModrinthProjectType.MOD ? "client" : "all";
   }

   /**
    * Null and blank both count as missing and get the fallback.
    */
   private String safe(String value, String fallback) {
      return value != null && !value.isBlank() ? value : fallback;
   }

   /**
    * Maps each configured sort to the matching SearchSort; the switch has a case for every
    * constant, so there is no default.
    */
   private SearchSort preferredSortFromConfig() {
      return switch (this.config.preferredSort()) {
         case RELEVANCE -> SearchSort.RELEVANCE;
         case UPDATED -> SearchSort.UPDATED;
         case DOWNLOADS -> SearchSort.DOWNLOADS;
      };
   }

   private String resultsSubtitle() {
      return switch (this.selectedProjectType) {
         case MOD -> "Fabric mods for Minecraft 1.21.11";
         case RESOURCE_PACK -> "Resource packs for Minecraft 1.21.11";
         case SHADER -> "Shader packs for Minecraft 1.21.11";
         case MODPACK -> "Modpacks compatible with Fabric 1.21.11";
      };
   }

   private int placeholderColor(ModrinthProjectType type) {
      return switch (type) {
         case MOD -> 0xFF2F5530;
         case RESOURCE_PACK -> 0xFF5A4624;
         case SHADER -> 0xFF35514A;
         case MODPACK -> 0xFF5A352F;
      };
   }

   private String placeholderLetter(ModrinthProjectType type) {
      return switch (type) {
         case MOD -> "M";
         case RESOURCE_PACK -> "R";
         case SHADER -> "S";
         case MODPACK -> "P";
      };
   }

   @Environment(EnvType.CLIENT)
   private enum SearchSort {
      RELEVANCE("relevance"),
      DOWNLOADS("downloads"),
      UPDATED("updated");

      private final String apiValue;

      SearchSort(String apiValue) {
         this.apiValue = apiValue;
      }

      public String apiValue() {
         return this.apiValue;
      }
   }

   @Environment(EnvType.CLIENT)
   private record LayoutMetrics(
      int outer,
      int gap,
      boolean stackedMeta,
      boolean stackedBody,
      int headerX,
      int headerY,
      int headerWidth,
      int headerHeight,
      int headerInnerX,
      int headerInnerRight,
      int tabsY,
      int searchY,
      int searchX,
      int searchWidth,
      boolean stackedSearch,
      int suggestionsY,
      int metaPillX,
      int metaPillWidth,
      int resultsX,
      int resultsY,
      int resultsWidth,
      int resultsHeight,
      int resultsListTop,
      int detailX,
      int detailY,
      int detailWidth,
      int detailHeight
   ) {
      int resultsInnerLeft() {
         return this.resultsX + 16;
      }

      int resultsInnerWidth() {
         return Math.max(220, this.resultsWidth - 32);
      }

      /**
       * The list starts 54 px below the panel top and leaves 16 px for the status footer, but
       * never goes under 96 px. Example: resultsHeight 160 gives 160 - 54 - 16 = 90, raised to 96.
       */
      int resultsListHeight() {
         return Math.max(96, this.resultsHeight - (this.resultsListTop - this.resultsY) - 16);
      }

      int resultsFooterY() {
         return this.resultsY + this.resultsHeight - 16;
      }

      /**
       * In the stacked layout the button is centred, with at least 16 px inset. Example:
       * detailWidth 880 gives width 220 and x = detailX + max(16, 330).
       */
      int downloadButtonX() {
         return this.stackedBody ? this.detailX + Math.max(16, (this.detailWidth - this.downloadButtonWidth()) / 2) : this.detailX + 16;
      }

      int downloadButtonY() {
         return this.detailY + this.detailHeight - 26;
      }

      /**
       * Stacked width is detailWidth - 56 clamped to 150..220; side-by-side it is detailWidth - 32
       * clamped to 160..240, so a 330 px panel gets 240.
       */
      int downloadButtonWidth() {
         return this.stackedBody ? Math.min(220, Math.max(150, this.detailWidth - 56)) : Math.max(160, Math.min(240, this.detailWidth - 32));
      }
   }
}
