package com.welvelin.android.base;

import android.view.Gravity;

import com.welvelin.android.App;
import com.welvelin.android.R;
import com.welvelin.android.bean.Template;
import com.welvelin.android.views.drawingsdk.utils.Remember;

/**
 * Default values of a new label and of new text, barcode and QR code elements. The defaults the
 * user edits in DefaultValueSettingActivity are stored in Remember under its setting keys; the
 * values below apply until then. Sizes are in mm: the editor converts them to px.
 */
public class DefaultValueFactory {

    public static Template.Canvas getDefaultLabelInfo() {
        Template.Canvas canvas = Remember.getObject("lable_setting", Template.Canvas.class);
        if (canvas == null) {
            canvas = new Template.Canvas("", 0, false, Template.ANGEL_0,
                    Template.Canvas.DEFAULTWIDTH, Template.Canvas.DEFAULTHEIGHT, false);
            canvas.type = Template.TYPE_CANVAS;
            canvas.pageIntervalType = Template.PAGETYPE_GAP;
            // Middle speed (0 low, 1 middle, 2 high) and mid density (1..16).
            canvas.printSpeed = 1;
            canvas.printConcentration = 8;
        }
        return canvas;
    }

    public static Template.Info getDefaultTextStickerInfo() {
        Template.Info info = Remember.getObject("text_setting", Template.Info.class);
        if (info == null) {
            info = new Template.Info();
            info.type = Template.TYPE_TEXT;
            info.text = App.getAppResources().getString(R.string.input_text);
            // Width 0 fits the text; the height follows the settings screen's rule of three times
            // the font size.
            info.width = 0;
            info.fontSize = 3;
            info.height = 9;
            info.gravity = Gravity.LEFT;
            info.spacing = "0";
            info.lineSpacing = "0";
            info.centerVertical = true;
            info.centerHorizontal = true;
        }
        return info;
    }

    public static Template.Info getDefaultBarCodeStickerInfo() {
        Template.Info info = Remember.getObject("barcode_setting", Template.Info.class);
        if (info == null) {
            info = new Template.Info();
            info.type = Template.TYPE_BARCODE;
            info.text = "1234567890";
            info.mode = "code128";
            info.width = 30;
            info.height = 10;
            info.fontSize = 2;
            info.gravity = Gravity.CENTER;
            info.textPosition = "below";
            info.spacing = "0";
            info.lineSpacing = "0";
            info.centerVertical = true;
            info.centerHorizontal = true;
            // The caption under the bars: a text item, which is how it is saved with its text.
            info.textModel = new Template.Info();
            info.textModel.type = Template.TYPE_TEXT;
            info.textModel.text = info.text;
            info.textModel.width = info.width;
            info.textModel.height = 3;
        }
        return info;
    }

    public static Template.Info getDefaultQrCodeStickerInfo() {
        Template.Info info = Remember.getObject("qrcode_setting", Template.Info.class);
        if (info == null) {
            info = new Template.Info();
            info.type = Template.TYPE_QRCODE;
            info.text = "1234567890";
            info.width = 15;
            info.height = 15;
            info.correctionLevel = "M";
            info.spacing = "0";
            info.centerVertical = true;
            info.centerHorizontal = true;
        }
        return info;
    }
}
