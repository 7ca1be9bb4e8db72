// Injected by web/WebClient into every finished page. When a text field gets the focus it tells
// the app (Android.setKeyboardOffset) how far down the field sits, in device pixels, so the page
// can be shifted above the soft keyboard. It also defines what the app calls when the keyboard
// goes away: the event softKeyboardHidden and dispatchSoftKeyboardHiddenEvent().
if (!window.softKeyboardHidden) {
    window.softKeyboardHidden = document.createEvent('Event');
    window.softKeyboardHidden.initEvent('softKeyboardHidden', true, true);

    window.dispatchSoftKeyboardHiddenEvent = function () {
        document.dispatchEvent(window.softKeyboardHidden);
    };

    document.addEventListener('focus', function (e) {
        var field = e.target;
        if (!window.Android || !field || !/^(INPUT|TEXTAREA|SELECT)$/.test(field.tagName)) {
            return;
        }
        var scale = window.devicePixelRatio || 1;
        var offset = Math.max(0, field.getBoundingClientRect().top * scale);
        Android.setKeyboardOffset('offset=' + offset + ',scale=' + scale);
    }, true);
}
