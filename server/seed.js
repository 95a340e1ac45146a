// Loads seed.json into the running Parse Server through its REST API with the master key:
// the class fields the app queries before any row has them (PostgreSQL fails on a missing
// column), the Parse Config values, then Category and PostImage rows. Each row's image is uploaded from
// seed-images/<cat_ref_name>.png as a Parse File (cat_image_url; pi_file and pi_file_url).
// start.sh runs it on a freshly created database.
const fs = require('fs');
const path = require('path');
const config = require('./config.json');
const seed = require('./seed.json');

const headers = {
    'X-Parse-Application-Id': config.appId,
    'X-Parse-Master-Key': config.masterKey
};

async function call(method, url, body, type) {
    const res = await fetch(config.serverURL + url, {
        method: method,
        headers: Object.assign({'Content-Type': type || 'application/json'}, headers),
        body: type ? body : JSON.stringify(body)
    });
    const json = await res.json();
    if (!res.ok) {
        throw new Error(method + ' ' + url + ': ' + JSON.stringify(json));
    }
    return json;
}

function upload(name) {
    const data = fs.readFileSync(path.join(__dirname, 'seed-images', name + '.png'));
    return call('POST', '/files/' + name + '.png', data, 'image/png');
}

async function main() {
    for (const name in seed.schema) {
        const fields = {};
        for (const field in seed.schema[name]) {
            fields[field] = {type: seed.schema[name][field]};
        }
        await call('POST', '/schemas/' + name, {className: name, fields: fields});
    }
    await call('PUT', '/config', {params: seed.config});
    for (const row of seed.Category) {
        row.cat_image_url = (await upload(row.cat_ref_name)).url;
        await call('POST', '/classes/Category', row);
    }
    for (const row of seed.PostImage) {
        const file = await upload(row.cat_ref_name);
        row.pi_file = {__type: 'File', name: file.name, url: file.url};
        row.pi_file_url = file.url;
        await call('POST', '/classes/PostImage', row);
    }
    console.log('Seeded ' + Object.keys(seed.config).length + ' config values, ' + seed.Category.length
        + ' Category and ' + seed.PostImage.length + ' PostImage rows');
}

main().catch(function (e) {
    console.error(e.message);
    process.exit(1);
});
