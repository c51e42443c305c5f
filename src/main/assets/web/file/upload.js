/*
 * Sends each picked file to /service/upload in the form SWFUpload posted
 * (UploadServlet reads this layout): a "Filename" field, the file part
 * "Filedata", then "Upload" = "Submit Query", under a boundary of ten
 * dashes and thirty letters and digits. Files go one after another.
 */
var STATUS = { "-1": "Sending to the phone", "0": "Uploading to the cloud", "1": "Failed",
    "2": "Waiting", "3": "Paused", "4": "Done" };
var queue = [];

function boundary() {
    var chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    var b = "----------";
    for (var i = 0; i < 30; i++) {
        b += chars.charAt(Math.floor(Math.random() * chars.length));
    }
    return b;
}

function uploadFiles(files) {
    var idle = queue.length == 0;
    for (var i = 0; i < files.length; i++) {
        queue.push(files[i]);
    }
    if (idle && queue.length > 0) {
        postFile(queue[0]);
    }
}

function postFile(file) {
    var b = boundary();
    var head = "--" + b + "\r\nContent-Disposition: form-data; name=\"Filename\"\r\n\r\n" + file.name
        + "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"" + file.name
        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
    var tail = "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"Upload\"\r\n\r\nSubmit Query\r\n--"
        + b + "--\r\n";
    var xhr = new XMLHttpRequest();
    xhr.open("POST", "/service/upload");
    xhr.setRequestHeader("Content-Type", "multipart/form-data; boundary=" + b);
    xhr.onloadend = function () {
        queue.shift();
        showList();
        if (queue.length > 0) {
            postFile(queue[0]);
        }
    };
    xhr.send(new Blob([head, file, tail]));
    showList();
}

function showList() {
    var xhr = new XMLHttpRequest();
    xhr.open("GET", "/service/api?method=getUploadedFileList");
    xhr.onload = function () {
        var result = JSON.parse(xhr.responseText);
        var files = result.type ? result.fileList : [];
        var rows = "";
        for (var i = 0; i < files.length; i++) {
            var name = files[i].filename.replace(/&/g, "&amp;").replace(/</g, "&lt;");
            rows += "<tr><td>" + name + "</td><td>" + STATUS[files[i].status] + "</td></tr>";
        }
        document.getElementById("list").innerHTML = rows;
    };
    xhr.send();
}

setInterval(showList, 2000);
