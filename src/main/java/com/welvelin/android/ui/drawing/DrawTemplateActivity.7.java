package com.welvelin.android.ui.drawing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.welvelin.android.R;
import com.welvelin.android.base.BaseActivity;
import com.welvelin.android.bean.PositionSetEntry;
import com.welvelin.android.bean.TableTextEntry;
import com.welvelin.android.bean.Template;
import com.welvelin.android.ui.drawing.callback.AngleCallback;
import com.welvelin.android.ui.drawing.callback.ColorCallback;
import com.welvelin.android.ui.drawing.callback.PositionCallback;
import com.welvelin.android.ui.drawing.callback.TextChangeCallback;
import com.welvelin.android.utils.StringUtil;
import com.welvelin.android.views.TableConfigItemView;
import com.welvelin.android.views.drawingsdk.stick.NewTextSticker;
import com.welvelin.android.views.drawingsdk.stick.Sticker;
import com.welvelin.android.views.drawingsdk.stick.StickerView;
import com.welvelin.android.views.drawingsdk.stick.TableSticker;
import com.welvelin.android.views.drawingsdk.utils.ExcelSourceManager;
import com.welvelin.android.views.drawingsdk.utils.StickerHelper;

/**
 * Screen for editing a template's stickers. Each dialog here reads or writes the selected sticker
 * through the StickerHelper singleton, so a sticker must be selected before any of them opens.
 */
public class DrawTemplateActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    @BindView(R.id.stickerSeriesView)
    StickerView stickerView;

    /**
     * Tracks the bound spreadsheet rows. It is moved forward when the incrementing counter is
     * reset, so the data row stays in step with the printed sequence.
     */
    private ExcelSourceManager excelSourceManager = new ExcelSourceManager();

    /**
     * Its width and height cap the size and margin inputs, so it must be set before the position
     * dialog is used.
     */
    Template.Canvas templateCanvas;

    /**
     * Collects size, margin and centring changes into a new PositionSetEntry. Nothing reaches the
     * sticker until confirm, and only if the entry reports a change.
     */
    private void showMultiChoicePositionDialog(PositionCallback positionCallback) {

        AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_text_position_layout);
        TextView tvStickerWidth = (TextView) alertDialog.findViewById(R.id.tvStickerWidth);
        LinearLayout llStickerWidth = (LinearLayout) alertDialog.findViewById(R.id.llStickerWidth);
        LinearLayout llStickerHeight = (LinearLayout) alertDialog.findViewById(R.id.llStickerHeight);
        TextView tvStickerHeight = (TextView) alertDialog.findViewById(R.id.tvStickerHeight);
        TextView tvMarginLeft = (TextView) alertDialog.findViewById(R.id.tvMarginLeft);
        TextView tvMarginTop = (TextView) alertDialog.findViewById(R.id.tvMarginTop);
        ImageView ivCVSelector = (ImageView) alertDialog.findViewById(R.id.ivCVSelector);
        ImageView ivCHSelector = (ImageView) alertDialog.findViewById(R.id.ivCHSelector);

        // A new entry on every opening, so the dialog starts blank rather than showing the
        // sticker's current position.
        final PositionSetEntry positionSetEntry = new PositionSetEntry();

        ivCVSelector.setSelected(false);
        ivCHSelector.setSelected(false);
        tvStickerWidth.setText("");
        llStickerHeight.setVisibility(View.GONE);
        tvMarginLeft.setText("");
        tvMarginTop.setText("");

        alertDialog.findViewById(R.id.llCVSelector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null means the user has not touched this option. Treating it as false makes the
                // first tap turn centring on.
                if (positionSetEntry.getCenterVertical() == null) {
                    positionSetEntry.setCenterVertical(false);
                }

                positionSetEntry.setCenterVertical(!positionSetEntry.getCenterVertical());
                ivCVSelector.setSelected(positionSetEntry.getCenterVertical());

            }
        });

        alertDialog.findViewById(R.id.llCHSelector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positionSetEntry.getCenterHorizontal() == null) {
                    positionSetEntry.setCenterHorizontal(false);
                }

                positionSetEntry.setCenterHorizontal(!positionSetEntry.getCenterHorizontal());
                ivCHSelector.setSelected(positionSetEntry.getCenterHorizontal());

            }
        });

        alertDialog.findViewById(R.id.llStickerWidth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditNumberDialog(getResources().getString(R.string.width), "", getResources().getString(R.string.can_not_large_than_bg_width, templateCanvas.width), 0, templateCanvas.width, new TextChangeCallback() {
                    @Override
                    public void onChange(String s) {
                        tvStickerWidth.setText(getResources().getString(R.string.string_mm_tail, s));
                        // parseInt throws on anything but a plain integer, so this relies on the
                        // number dialog returning digits only. The label shows the raw input,
                        // while the entry stores the converted value.
                        positionSetEntry.setWidth(StickerHelper.getInstance().coverted(Integer.parseInt(s)));
                    }
                });
            }
        });

        alertDialog.findViewById(R.id.llStickerHeight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditNumberDialog(getResources().getString(R.string.height), "", getResources().getString(R.string.can_not_large_than_bg_height, templateCanvas.height), 0, templateCanvas.height, new TextChangeCallback() {
                    @Override
                    public void onChange(String s) {
                        tvStickerHeight.setText(getResources().getString(R.string.string_mm_tail, s));
                        positionSetEntry.setHeight(StickerHelper.getInstance().coverted(Integer.parseInt(s)));
                    }
                });
            }
        });
        // This must stay after the listener is registered, because View.setOnClickListener makes
        // the view clickable again.
        if (StickerHelper.getInstance().getSelectSticker() instanceof NewTextSticker) {
            llStickerHeight.setClickable(false);
        } else {
            llStickerHeight.setClickable(true);
        }

        alertDialog.findViewById(R.id.llMarginLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditNumberDialog(getResources().getString(R.string.margin_left), "", getResources().getString(R.string.can_not_large_than_bg_width, templateCanvas.width), 0, templateCanvas.width, new TextChangeCallback() {
                    @Override
                    public void onChange(String s) {
                        // An explicit left margin cancels horizontal centring, so the two never
                        // both apply on one axis.
                        positionSetEntry.setMarginLeft(StickerHelper.getInstance().coverted(Integer.parseInt(s)));
                        positionSetEntry.setCenterHorizontal(false);
                        // The label shows the stored value converted back, not the raw input, so
                        // any rounding from the conversion is visible.
                        tvMarginLeft.setText(getResources().getString(R.string.int_mm_tail, StickerHelper.getInstance().covert(positionSetEntry.getMarginLeft())));
                        ivCHSelector.setSelected(positionSetEntry.getCenterHorizontal());
                    }
                });
            }
        });
        alertDialog.findViewById(R.id.llMarginTop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditNumberDialog(getResources().getString(R.string.margin_top), "", getResources().getString(R.string.can_not_large_than_bg_height, templateCanvas.height), 0, templateCanvas.height, new TextChangeCallback() {
                    @Override
                    public void onChange(String s) {
                        positionSetEntry.setMarginTop(StickerHelper.getInstance().coverted(Integer.parseInt(s)));
                        // The top margin likewise cancels vertical centring.
                        positionSetEntry.setCenterVertical(false);
                        tvMarginTop.setText(getResources().getString(R.string.int_mm_tail, StickerHelper.getInstance().covert(positionSetEntry.getMarginTop())));
                        ivCVSelector.setSelected(positionSetEntry.getCenterVertical());
                    }
                });
            }
        });
        alertDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Confirming an untouched dialog leaves the sticker as it was.
                if (positionSetEntry.hasChanged()) {
                    StickerHelper.getInstance().editPosition(positionSetEntry);
                }
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    private void showAngleDialog(AngleCallback angleCallback) {
        AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_text_angle_layout);

        TextView angel0 = (TextView) alertDialog.findViewById(R.id.tvAngle0);
        TextView angel90 = (TextView) alertDialog.findViewById(R.id.tvAngle90);
        TextView angel180 = (TextView) alertDialog.findViewById(R.id.tvAngle180);
        TextView angel270 = (TextView) alertDialog.findViewById(R.id.tvAngle270);
        TextView angelohter = (TextView) alertDialog.findViewById(R.id.tvAngleOther);
        // One-element arrays let the anonymous listeners change a value that is captured from an
        // effectively final local.
        final int[] angle = {StickerHelper.getInstance().getTagAngle()};
        // Any angle other than exactly 0, 90, 180 or 270 marks the "other" option.
        switch (angle[0]) {
            case 0:
                angel0.setSelected(true);
                break;
            case 90:
                angel90.setSelected(true);
                break;
            case 180:
                angel180.setSelected(true);
                break;
            case 270:
                angel270.setSelected(true);
                break;
            default:
                angelohter.setSelected(true);
                break;

        }


        angel0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                angel0.setSelected(true);
                angel90.setSelected(false);
                angel180.setSelected(false);
                angel270.setSelected(false);
                angelohter.setSelected(false);
                angle[0] = 0;
            }
        });
        angel90.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                angel0.setSelected(false);
                angel90.setSelected(true);
                angel180.setSelected(false);
                angel270.setSelected(false);
                angelohter.setSelected(false);
                angle[0] = 90;
            }
        });
        angel180.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                angel0.setSelected(false);
                angel90.setSelected(false);
                angel180.setSelected(true);
                angel270.setSelected(false);
                angelohter.setSelected(false);
                angle[0] = 180;
            }
        });
        angel270.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                angel0.setSelected(false);
                angel90.setSelected(false);
                angel180.setSelected(false);
                angel270.setSelected(true);
                angelohter.setSelected(false);
                angle[0] = 270;
            }
        });
        angelohter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                angel0.setSelected(false);
                angel90.setSelected(false);
                angel180.setSelected(false);
                angel270.setSelected(false);
                angelohter.setSelected(true);

                // The current angle is shown as the default, and input is bounded to 0..360.
                showEditNumberDialog(getResources().getString(R.string.other_angel), angle[0] + "", "0~360", 0, 360, new TextChangeCallback() {
                    @Override
                    public void onChange(String s) {
                        angle[0] = Integer.parseInt(s);
                    }
                });
            }
        });

        alertDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The angle reaches the callback only on confirm. Closing the dialog any other way
                // drops the choice.
                angleCallback.onAngleChange(angle[0]);
            }
        });
    }

    private void showTextIncrementingInputDialog() {
        Template.Info tag = StickerHelper.getInstance().getTag();
        // Without a tag and a selected sticker there is no counter to edit.
        if (tag == null) return;

        Sticker selectSticker = StickerHelper.getInstance().getSelectSticker();

        if (selectSticker == null) {
            return;
        }

        String text;
        int[] number;
        if ("table".equals(tag.type)) {
            // A "table" tag is assumed to belong to a TableSticker. Any other sticker type here
            // throws ClassCastException.
            TableSticker tableSticker = (TableSticker) selectSticker;
            // For tables, the counter and text come from the focused cell, not from the tag.
            TableTextEntry tableTextEntry = tableSticker.getFoucsTextEntry();
            number = new int[]{tableTextEntry.getIncrementing()};
            text = tableTextEntry.text;
        } else {
            number = new int[]{tag.incrementing};
            text = tag.text;
        }

        long numberFromString = StringUtil.getNumberFromString(text);

        // -1 means the text holds no number, so there is nothing to increment.
        if (numberFromString == -1L) {
            showMessage(getResources().getString(R.string.no_number_string_tips));
            return;
        }

        // The content is set after show(), because show() installs the AlertDialog's own layout
        // and would replace anything set earlier.
        AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.dialog_style).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_input_incrementing_type_layout);
        // Full width at the bottom of the screen, like a bottom sheet.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        TextView textView = (TextView) window.findViewById(R.id.tvTextNumber);
        textView.setText("" + number[0]);

        window.findViewById(R.id.tvReduce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Floor of 0: a step below zero is undone, so 0 stays 0.
                number[0]--;
                if (number[0] < 0) {
                    number[0]++;
                }
                textView.setText("" + number[0]);
            }
        });
        window.findViewById(R.id.tvIncrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                number[0]++;
                textView.setText("" + number[0]);
            }
        });
        window.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        window.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new step goes back to wherever it was read from: the table sticker or the
                // tag.
                if ("table".equals(tag.type)) {
                    ((TableSticker) selectSticker).setIncrementing(number[0]);
                } else {
                    tag.incrementing = number[0];
                }
                // Fetched again rather than using the captured one, so clearExcel hits whatever is
                // selected now.
                Sticker selectSticker = StickerHelper.getInstance().getSelectSticker();
                if (selectSticker != null) {
                    selectSticker.clearExcel();
                }
                // The index is read before the reset. The spreadsheet then moves one past it: an
                // index of 3 moves it to row 4.
                int increaseIndex = stickerView.getIncreaseIndex();
                stickerView.resetIncrement(stickerView.getIncreaseIndex());
                if (excelSourceManager.isBindExcel()) {
                    excelSourceManager.moveIndex(increaseIndex + 1);
                }

                // Navigation is updated before the redraw, so both show the new sequence.
                updateBrowserNav();
                stickerView.invalidate();
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes Back, so the activity closes only through the dialog's give-up
        // option.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showBackTypeDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void showImageColorDialog(ColorCallback colorCallback) {
        AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_color_layout);

        TextView grayAll = (TextView) alertDialog.findViewById(R.id.tvGreyAll);
        TextView tvGrey0 = (TextView) alertDialog.findViewById(R.id.tvGrey0);
        TextView tvGrey256 = (TextView) alertDialog.findViewById(R.id.tvGrey256);
        TextView tvGrey50 = (TextView) alertDialog.findViewById(R.id.tvGrey50);
        RelativeLayout seekBarLL = (RelativeLayout) alertDialog.findViewById(R.id.sbLL);
        TextView tvSkNumber = (TextView) alertDialog.findViewById(R.id.tvSkNumber);
        SeekBar seekBar = (SeekBar) alertDialog.findViewById(R.id.sbGrey);
        Template.Info info = StickerHelper.getInstance().getTag();
        // A stored fraction becomes a percent and is truncated by the cast, so 0.5 gives 50.
        // Values that don't land on 0, 20, 50 or 100 select no option.
        final int[] gray = {(int) (info.gray * 100)};
        final int[] threshold = {info.threshold};
        // The threshold slider is shown only for the 50 and 100 modes.
        switch (gray[0]) {
            case 0:
                tvGrey0.setSelected(true);
                seekBarLL.setVisibility(View.GONE);
                break;
            case 20:
                tvGrey256.setSelected(true);
                seekBarLL.setVisibility(View.GONE);
                break;
            case 50:
                tvGrey50.setSelected(true);
                seekBarLL.setVisibility(View.VISIBLE);
                break;
            case 100:
                grayAll.setSelected(true);
                seekBarLL.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // The change listener isn't attached yet, so the percent label is set here by hand.
        seekBar.setProgress(threshold[0]);
        tvSkNumber.setText(seekBar.getProgress() + "%");
        alertDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gray is passed as a percent (0, 20, 50 or 100) and threshold as 0..100.
                // Threshold is passed even when the slider is hidden.
                colorCallback.onChange(gray[0], threshold[0]);
                alertDialog.dismiss();
            }
        });
        grayAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gray[0] = 100;
                seekBarLL.setVisibility(View.VISIBLE);
                // Resets the slider to the saved threshold. The listener copies it into
                // threshold[0], discarding slider moves made in this dialog.
                seekBar.setProgress(info.threshold);
                tvGrey0.setSelected(false);
                tvGrey256.setSelected(false);
                tvGrey50.setSelected(false);
                grayAll.setSelected(true);
            }
        });
        tvGrey0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the slider keeps threshold[0] as it was, and that value still goes to the
                // callback.
                gray[0] = 0;
                seekBarLL.setVisibility(View.GONE);
                tvGrey0.setSelected(true);
                tvGrey256.setSelected(false);
                tvGrey50.setSelected(false);
                grayAll.setSelected(false);
            }
        });
        tvGrey256.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gray[0] = 20;
                seekBarLL.setVisibility(View.GONE);
                tvGrey0.setSelected(false);
                tvGrey256.setSelected(true);
                tvGrey50.setSelected(false);
                grayAll.setSelected(false);
            }
        });
        tvGrey50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gray[0] = 50;
                seekBarLL.setVisibility(View.VISIBLE);
                seekBar.setProgress(info.threshold);
                tvGrey0.setSelected(false);
                tvGrey256.setSelected(false);
                tvGrey50.setSelected(true);
                grayAll.setSelected(false);
            }
        });


        // With a max of 100, the progress reads directly as the percent shown.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvSkNumber.setText(progress + "%");
                threshold[0] = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Back-key choices: save to "my" templates, keep editing, or leave without saving.
     */
    private void showBackTypeDialog() {
        AlertDialog alertDialog = getDefaultDialog(R.layout.dialog_back_type_layout);
        alertDialog.findViewById(R.id.tvSaveMy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed before saving so the dialog is gone while saveToMy runs.
                alertDialog.dismiss();
                saveToMy();
            }
        });
        alertDialog.findViewById(R.id.tvContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });
        alertDialog.findViewById(R.id.tvGiveUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });

    }

    /**
     * Builds one full-width row labelled with its index, showing the value with the mm unit.
     */
    private TableConfigItemView getTableConfItemView(int index, float value) {
        TableConfigItemView tableConfigItemView = new TableConfigItemView(this);
        tableConfigItemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tableConfigItemView.setValue(index, value, getResources().getString(R.string.mm_unit));
        return tableConfigItemView;
    }


}
